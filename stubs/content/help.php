<html><body><h1>help</h1><p>HairStyleNavi help page.</p></body></html>
