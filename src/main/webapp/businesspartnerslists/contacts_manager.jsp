<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.crm.BusinessPartner.BusinessPartnersList" %><%
    // Adds contacts to the list l: the persons (step 1) and the persons of organizations (step 2)
    // found by the filters, the checked ones (steps 3 and 4) or every person found (COPY_ALL).
    // The columns of each table are those of its query (headers, headers1).
    BusinessPartnersList l = (BusinessPartnersList) request.getAttribute("l");
%>
<h1><%= app.translate(s, "ADD_CONTACTS") %>: <%= Tools.stringToXMLString(l.toString()) %></h1>
<form name="filters" onsubmit="findContacts(); return false;">
<input type="hidden" name="liid" value="<%= l.getId() %>">
<% for (String filter : new String[] { "NAME", "CODE", "ORGANIZATION", "TERRITORY", "CITY", "REGION", "POSTAL_CODE", "COUNTRY" }) {
    String name = filter.toLowerCase().replace("_", ""); %>
<label><%= app.translate(s, filter) %> <input name="<%= name %>" value="<%= Tools.stringToXMLString(Tools.chkNull(request.getParameter(name))) %>"></label>
<% } %>
<% for (String flag : new String[] { "ACTIVE", "CUSTOMER", "SUPPLIER", "MANUFACTURER", "COMPETITOR", "PARTNER" }) {
    String name = flag.toLowerCase(); %>
<label><input type="checkbox" name="<%= name %>" value="true"<%= Tools.stringToBoolean(request.getParameter(name)) ? " checked" : "" %>> <%= app.translate(s, flag) %></label>
<% } %>
<button type="submit"><%= app.translate(s, "FIND") %></button>
</form>
<div class="toolbar">
<button type="button" onclick="addContacts(3, 'persons')"><%= app.translate(s, "ADD_PERSONS") %></button>
<button type="button" onclick="addContacts(4, 'relations')"><%= app.translate(s, "ADD_RELATIONS") %></button>
<button type="button" onclick="fetch(LISTS_URL + 'SELECT_CONTACTS_COPY_ALL&' + filters()).then(added)"><%= app.translate(s, "ADD_ALL_PERSONS") %></button>
<button type="button" onclick="location.href = LISTS_URL + 'SELECT_CONTACTS&step=5'"><%= app.translate(s, "CLOSE") %></button>
</div>
<h2><%= app.translate(s, "PERSONS") %></h2>
<table class="list" id="persons"></table>
<h2><%= app.translate(s, "RELATIONS") %></h2>
<table class="list" id="relations"></table>
<script>
var LISTS_URL = 'ftrack?action=BusinessPartnersListController&service=';
var columns = { persons: <%= request.getAttribute("headers") %>, relations: <%= request.getAttribute("headers1") %> };

function filters() {
    return new URLSearchParams(new FormData(document.forms.filters)).toString();
}

function findContacts() {
    ['persons', 'relations'].forEach(function (table, i) {
        fillTable(document.getElementById(table), LISTS_URL + 'SELECT_CONTACTS&step=' + (i + 1) + '&' + filters(),
            columns[table].map(function (column) { return column.field; }), null, true);
    });
}

// The list's window shows the contacts again.
function added() {
    if (window.opener && window.opener.loadContacts) {
        window.opener.loadContacts();
    }
}

function addContacts(step, table) {
    fetch(LISTS_URL + 'SELECT_CONTACTS&step=' + step + '&liid=<%= l.getId() %>&ids=' + encodeURIComponent(checkedIds(document.getElementById(table)))).then(added);
}

['persons', 'relations'].forEach(function (table) {
    var header = document.getElementById(table).insertRow();
    header.appendChild(document.createElement('th'));
    columns[table].forEach(function (column) {
        header.appendChild(document.createElement('th')).textContent = column.title;
    });
});
findContacts();
</script>
