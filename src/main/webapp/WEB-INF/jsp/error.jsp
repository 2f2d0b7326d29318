<%@ page contentType="text/html;charset=UTF-8" import="java.util.Iterator,java.util.Map,net.privatra.util.IExceptionHandler" %>
<html>
<head><title>Error</title></head>
<body>
<h1>Error</h1>
<%
    IExceptionHandler exceptions = (IExceptionHandler) request.getAttribute("jframe.exception");
    if (exceptions != null) {
        for (Iterator it = exceptions.getExceptions().entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Exception e = (Exception) entry.getValue();
%>
<p class="exception"><b><%= entry.getKey() %></b>: <%= e.getClass().getName() %>: <%= String.valueOf(e.getMessage()).replace("&", "&amp;").replace("<", "&lt;") %></p>
<%
        }
    }
%>
</body>
</html>
