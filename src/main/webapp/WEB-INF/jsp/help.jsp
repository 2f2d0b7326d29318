<%@ page contentType="text/html;charset=UTF-8" %>
<html>
<head><title>Help</title></head>
<body>
<iframe id="help" src="<%= String.valueOf(request.getAttribute("url")).replace("\"", "&quot;").replace("<", "&lt;") %>"></iframe>
</body>
</html>
