<html><body><h1>about_v2</h1><p>HairStyleNavi about_v2 page.</p></body></html>
