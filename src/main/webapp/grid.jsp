<%@ page contentType="text/html;charset=UTF-8" %><%@ taglib prefix="nt" uri="/WEB-INF/tlds/web-ntmast.tld" %><%
    // The grid runs its own query here, as after a CommonQueryCommandWithInit that left the
    // query to the page: through the petCategories collection.
    request.setAttribute("CommonQueryCommand.IPageCollection", net.privatra.waf.ComponentFactory.getBean("petCategories"));
%>
<html>
<head><title>Pet categories</title></head>
<body>
<h1>Pet categories</h1>
<nt:flexgrid sql="SELECT CODE, NAME, SORT FROM PET_CATEGORY" columns="CODE:Code,NAME:Name,SORT:Sort" key="CODE" action="grid.jsp"/>
</body>
</html>
