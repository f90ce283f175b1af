<html><body><h1>news</h1><p>HairStyleNavi news page.</p></body></html>
