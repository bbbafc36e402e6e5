<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %>
<p class="error"><%= app.translate(s, "CLASS_ILLEGAL_OPERATION") %></p>
