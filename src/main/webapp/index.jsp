<%@ page contentType="text/html;charset=UTF-8" %>
<html>
<head><title>petstore</title></head>
<body>
<h1>petstore</h1>
<ul>
  <li><a href="license.jsp">licence</a></li>
  <li><a href="helpWindow.cmd?method=help&amp;url=index.jsp&amp;help=help">a command</a> (every command ends on the error page while no licence is installed)</li>
  <li><a href="sign.jpg">sign image</a></li>
  <li><a href="grid.jsp">a grid</a></li>
</ul>
</body>
</html>
