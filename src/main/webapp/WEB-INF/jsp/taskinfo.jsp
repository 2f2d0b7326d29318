<%@ page contentType="text/html;charset=UTF-8" %><%@ taglib prefix="nt" uri="/WEB-INF/tlds/web-ntmast.tld" %>
<html>
<head><title>Service tasks</title></head>
<body>
<h1>Service tasks</h1>
<%-- ServiceTaskInfoQueryCommand filters by these parameters of its own; status: 0 registered, 1 running, 2 done, 3 failed --%>
<nt:flexgrid columns="service:Service,method:Method,status:Status,description:Description">
<div>service <input name="service" value="<%= request.getParameter("service") == null ? "" : request.getParameter("service").replace("\"", "&quot;").replace("<", "&lt;") %>"/>
status <input name="status" value="<%= request.getParameter("status") == null ? "" : request.getParameter("status").replace("\"", "&quot;").replace("<", "&lt;") %>"/></div>
</nt:flexgrid>
</body>
</html>
