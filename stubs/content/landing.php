<html><body><h1>landing</h1></body></html>
