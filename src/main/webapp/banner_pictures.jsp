<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="templates/init.jspf" %>
<h1><%= app.translate(s, "PICTURES") %></h1>
<iframe src="ftrack?action=BannerController&amp;service=VIEW_PICTURES&amp;step=1&amp;baid=<%= request.getAttribute("baid") %>" style="width:100%;height:80vh"></iframe>
