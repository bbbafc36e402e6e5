<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %>
<%-- A spreadsheet (.xls) to upload, under the title given, to the page next. --%>
<h1><%= app.translate(s, (String) request.getAttribute("title")) %></h1>
<form method="post" enctype="multipart/form-data" action="<%= Tools.stringToXMLString((String) request.getAttribute("next")) %>">
<input type="file" name="file" accept=".xls">
<button type="submit"><%= app.translate(s, "UPLOAD") %></button>
</form>
