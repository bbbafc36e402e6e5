<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="templates/init.jspf" %><!DOCTYPE html>
<html>
<head>
<%@ include file="templates/head.jspf" %>
</head>
<body>
<form id="login" class="login" onsubmit="logIn(this); return false;">
<h1><%= Application.getSoftwareFullName() %></h1>
<label><%= app.translate(s, "LOGIN") %> <input name="login" autofocus></label>
<label><%= app.translate(s, "PASSWORD") %> <input name="password" type="password"></label>
<% if (Application.isASP) { %><label><%= app.translate(s, "COMPANY") %> <input name="company"></label><% } %>
<label><input name="remember" type="checkbox"> <%= app.translate(s, "REMEMBER_ME") %></label>
<button type="submit"><%= app.translate(s, "ENTER") %></button>
</form>
</body>
</html>
