<html><body><h1>mapview</h1></body></html>
