<html><body><h1>storelist</h1></body></html>
