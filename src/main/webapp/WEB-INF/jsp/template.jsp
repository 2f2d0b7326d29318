<%@ page contentType="text/html;charset=UTF-8" import="net.privatra.waf.ext.service.template.PageTemplateService" %><%
    PageTemplateService service = (PageTemplateService) request.getAttribute("PageTemplate.Service");
    String screen = (String) request.getAttribute("PageTemplate.CurrentScreen");
%>
<html>
<head><title><%= screen %></title></head>
<body>
<jsp:include page="<%= service.getLink(screen, \"body\").getPage() %>"/>
</body>
</html>
