<html><head>${addVersionedScript("app.js")}</head><body>page</body></html>
