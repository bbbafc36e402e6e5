<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="init.jspf" %><!DOCTYPE html>
<html>
<head>
<%@ include file="head.jspf" %>
</head>
<body onload="<%= Tools.chkNull((String) request.getAttribute("onload")) %>">
<%@ include file="page.jspf" %>
</body>
</html>
