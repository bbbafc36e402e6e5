<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.crm.User.User" %><%
    // The lists (LIST, and LIST_USER with the user as the owner filter). The window is named BPL,
    // which a list's window refreshes when it deletes the list.
    String service = "LIST";
    String owner = ((User) request.getAttribute("owner")).toString();
%>
<script>window.name = 'BPL';</script>
<div class="toolbar">
<button type="button" onclick="openWindow('NEW_BPL', 'ftrack?action=BusinessPartnersListController&service=NEW')"><%= app.translate(s, "NEW") %></button>
<button type="button" onclick="window.open('ftrack?action=BusinessPartnersListController&service=PRINT_LIST&' + new URLSearchParams(new FormData(document.forms.filters)))"><%= app.translate(s, "PRINT") %></button>
</div>
<%@ include file="lists.jspf" %>
