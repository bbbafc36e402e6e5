<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.audit.Audit,com.lanvinix.crm.BusinessPartner.BusinessPartnersList,com.lanvinix.crm.User.User" %><%
    // A list's window: its fields, posted to SAVE, who made and changed it, its contacts and its
    // mailings (the functions are in js.jsp).
    BusinessPartnersList l = (BusinessPartnersList) request.getAttribute("l");
    Audit audit = (Audit) request.getAttribute("audit");
    String disabled = (Boolean) request.getAttribute("Edit") ? "" : " disabled";
%>
<h1><%= Tools.stringToXMLString(l.toString()) %></h1>
<div class="toolbar">
<button type="button" onclick="saveList()"<%= disabled %>><%= app.translate(s, "SAVE") %></button>
<button type="button" onclick="deleteList()"<%= disabled %>><%= app.translate(s, "DELETE") %></button>
<button type="button" onclick="openWindow('CONTACTS', LIST_URL + 'SELECT_CONTACTS&active=true')"<%= disabled %>><%= app.translate(s, "ADD_CONTACTS") %></button>
<button type="button" onclick="removeContacts()"<%= disabled %>><%= app.translate(s, "REMOVE_CONTACTS") %></button>
<button type="button" onclick="openWindow('IMPORT_CONTACTS', LIST_URL + 'IMPORT_CONTACTS')"<%= disabled %>><%= app.translate(s, "IMPORT_CONTACTS") %></button>
</div>
<form name="list" method="post" action="ftrack?action=BusinessPartnersListController&amp;service=SAVE">
<input type="hidden" name="liid" value="<%= l.getId() %>">
<input type="hidden" name="owner" value="<%= l.getOwnerId() %>">
<label><input type="checkbox" name="active" value="true"<%= l.isActive() ? " checked" : "" %>> <%= app.translate(s, "ACTIVE") %></label>
<label><%= app.translate(s, "CODE") %> <input name="code" value="<%= Tools.stringToXMLString(l.getCode()) %>"></label>
<label><%= app.translate(s, "SUMARY") %> <input name="sumary" value="<%= Tools.stringToXMLString(l.getSumary()) %>"></label>
<label><%= app.translate(s, "OWNER") %> <input value="<%= Tools.stringToXMLString(new User(s, l.getOwnerId()).toString()) %>" readonly></label>
<label><%= app.translate(s, "DESCRIPTION") %> <textarea name="description" rows="4" cols="60"><%= Tools.stringToXMLString(l.getDescription()) %></textarea></label>
</form>
<p><%= app.translate(s, "CREATED") %> <%= audit.getCreated().toLongString() %> <%= Tools.stringToXMLString(new User(s, audit.getCreatedByUserId()).toString()) %>;
<%= app.translate(s, "UPDATED") %> <%= audit.getUpdated().toLongString() %> <%= Tools.stringToXMLString(new User(s, audit.getUpdatedByUserId()).toString()) %></p>
<h2><%= app.translate(s, "CONTACTS") %></h2>
<table class="list" id="contacts">
<tr><th></th><th><%= app.translate(s, "CONTACT") %></th><th><%= app.translate(s, "EMAIL") %></th><th><%= app.translate(s, "PHONE") %></th><th><%= app.translate(s, "ROBINSON") %></th></tr>
</table>
<h2><%= app.translate(s, "MAILINGS") %></h2>
<table class="list" id="mailings">
<tr><th><%= app.translate(s, "CODE") %></th><th><%= app.translate(s, "STATE") %></th><th><%= app.translate(s, "SUMARY") %></th><th><%= app.translate(s, "SUBJECT") %></th><th><%= app.translate(s, "OWNER") %></th><th><%= app.translate(s, "SENT") %></th></tr>
</table>
<script>loadContacts(); loadMailings();</script>
