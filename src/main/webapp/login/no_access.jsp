<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %>
<p class="error"><%= app.translate(s, "MSG_NO_ACCESS") %></p>
