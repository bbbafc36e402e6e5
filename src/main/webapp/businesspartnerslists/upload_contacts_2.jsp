<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.crm.BusinessPartner.BusinessPartnersList,com.lanvinix.util.SimpleExcelSheetReader" %><%
    // The columns of the first sheet of the file (ex), each by its title (first row) and first
    // value (second row), with the contact's field that it holds, for the list l.
    SimpleExcelSheetReader ex = (SimpleExcelSheetReader) request.getAttribute("ex");
    BusinessPartnersList l = (BusinessPartnersList) request.getAttribute("l");
    String[] fields = { "", "FIRST_NAME", "LAST_NAME", "EMAIL", "PHONE", "MOBILE" };
%>
<p><%= Tools.stringToXMLString((String) request.getAttribute("file")) %>: <%= ex.getRowsCount(0) %> <%= app.translate(s, "ROWS") %></p>
<form method="post" action="ftrack?action=BusinessPartnersListController&amp;service=IMPORT_CONTACTS&amp;step=2">
<input type="hidden" name="liid" value="<%= l.getId() %>">
<input type="hidden" name="file" value="<%= Tools.stringToXMLString((String) request.getAttribute("file")) %>">
<table class="list">
<tr><th><%= app.translate(s, "COLUMN") %></th><th><%= app.translate(s, "EXAMPLE") %></th><th><%= app.translate(s, "FIELD") %></th></tr>
<% for (int col = 0; !ex.read(0, 0, col).isEmpty(); col++) { %>
<tr><td><%= Tools.stringToXMLString(ex.read(0, 0, col)) %></td><td><%= Tools.stringToXMLString(ex.read(0, 1, col)) %></td>
<td><select name="column<%= col %>"><% for (String field : fields) { %><option value="<%= field %>"><%= field.isEmpty() ? "" : app.translate(s, field) %></option><% } %></select></td></tr>
<% } %>
</table>
</form>
