<%@ page contentType="text/html;charset=UTF-8" %><html>
<head><title>Licence</title></head>
<body>
<pre id="license"><% out.flush(); net.privatra.waf.mvc.LicenseCheck.output(application, response); %></pre>
</body>
</html>
