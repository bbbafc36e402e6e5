<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %>
<form method="post" enctype="multipart/form-data" action="<%= request.getAttribute("command") %>">
<input type="file" name="file">
<button type="submit"><%= app.translate(s, "UPLOAD") %></button>
</form>
