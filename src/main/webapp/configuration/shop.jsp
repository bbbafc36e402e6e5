<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %>
<h1><%= app.translate(s, "SHOP") %></h1>
<p><a href="ftrack?action=ConfigurationController&service=SHOP&step=1"><%= app.translate(s, "CONFIGURATION") %></a></p>
