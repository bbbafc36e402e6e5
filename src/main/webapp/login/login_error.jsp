<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %>
<p class="error"><%= app.translate(s, "MSG_INVALID_LOGIN") %></p>
<p><a href="index.jsp" target="_top"><%= app.translate(s, "BACK") %></a></p>
