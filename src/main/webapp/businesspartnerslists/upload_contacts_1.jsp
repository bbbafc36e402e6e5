<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.crm.BusinessPartner.BusinessPartnersList" %><%
    // The spreadsheet of contacts to import into the list l; step 1 shows its columns.
    BusinessPartnersList l = (BusinessPartnersList) request.getAttribute("l");
%>
<h1><%= app.translate(s, "IMPORT_CONTACTS") %>: <%= Tools.stringToXMLString(l.toString()) %></h1>
<form method="post" enctype="multipart/form-data" action="ftrack?action=BusinessPartnersListController&amp;service=IMPORT_CONTACTS&amp;step=1&amp;liid=<%= l.getId() %>">
<input type="file" name="file">
<button type="submit"><%= app.translate(s, "NEXT") %></button>
</form>
