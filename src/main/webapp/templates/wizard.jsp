<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="init.jspf" %><!DOCTYPE html>
<%@ page import="com.lanvinix.site.beans.html.HTMLToolBar,com.lanvinix.site.beans.html.HTMLWindow" %>
<%
    // A wizard: the buttons of toolBar over the tabs of topforms, each tab's page drawn in turn.
    HTMLToolBar toolBar = (HTMLToolBar) request.getAttribute("toolBar");
    HTMLWindow topforms = (HTMLWindow) request.getAttribute("topforms");
%>
<html>
<head>
<%@ include file="head.jspf" %>
</head>
<body onload="<%= Tools.chkNull((String) request.getAttribute("onload")) %>">
<div class="toolbar">
<% for (int i = 0; toolBar != null && i < toolBar.getButtonsCount(); i++) {
    Object[] button = toolBar.getButton(i); %>
<button type="button" onclick="<%= button[1] %>" <%= (Boolean) button[2] ? "" : "disabled" %>><img src="icons/<%= button[0] %>" alt=""> <%= app.translate(s, (String) button[3]) %></button>
<% } %>
</div>
<% for (int i = 0; topforms != null && i < topforms.getTabsCount(); i++) {
    String[] tab = topforms.getTab(i); %>
<div class="tab" id="<%= tab[0] %>"<%= topforms.getHeight() > 0 ? " style='min-height:" + topforms.getHeight() + "px'" : "" %>>
<h2><%= app.translate(s, tab[1]) %></h2>
<jsp:include page='<%= "/" + tab[2] %>'/>
</div>
<% } %>
</body>
</html>
