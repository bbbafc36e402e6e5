<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%
    // The e-mails of the object obid of the kind otid (a partner or a lead), from DLIST step 1;
    // one opens its window, and a new one is written to it.
    String url = "ftrack?action=MailController&otid=" + request.getAttribute("otid") + "&obid=" + request.getAttribute("obid") + "&service=";
%>
<div class="toolbar"><button type="button" onclick="openWindow('NEW_IR', '<%= url %>NEW')"><%= app.translate(s, "NEW_EMAIL") %></button></div>
<table class="list" id="mails">
<tr><th><%= app.translate(s, "DATE") %></th><th><%= app.translate(s, "FROM") %></th><th><%= app.translate(s, "TO") %></th>
<th><%= app.translate(s, "SUBJECT") %></th><th><%= app.translate(s, "STATE") %></th><th><%= app.translate(s, "OWNER") %></th></tr>
</table>
<script>fillTable(document.getElementById('mails'), '<%= url %>DLIST&step=1', ['date', 'from', 'to', 'subject', 'state', 'owner'], 'editEmail');</script>
