<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="init.jspf" %><!DOCTYPE html>
<%
    // An object's window: its script, then its page configuration (the fields).
    String jscript = Tools.chkNull((String) request.getAttribute("jscript"));
    String configuration = Tools.chkNull((String) request.getAttribute("pageconfiguration"));
%>
<html>
<head>
<%@ include file="head.jspf" %>
<% if (!jscript.isEmpty()) { %><jsp:include page='<%= "/" + jscript %>'/><% } %>
</head>
<body onload="<%= Tools.chkNull((String) request.getAttribute("onload")) %>">
<% if (!configuration.isEmpty()) { %><jsp:include page='<%= "/" + configuration %>'/><% } %>
<%@ include file="page.jspf" %>
</body>
</html>
