<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%
    // The supplied products (LIST), with the buttons that add and import them. The window is named
    // SUPPLIED_PRODUCTS, which a supplied product's window refreshes when it changes.
    String service = "LIST";
%>
<script>window.name = 'SUPPLIED_PRODUCTS';</script>
<div class="toolbar">
<button type="button" onclick="openWindow('NEW_SUPPLIED_PRODUCT', 'ftrack?action=SuppliedProductController&service=NEW')"><%= app.translate(s, "NEW") %></button>
<button type="button" onclick="openWindow('IMPORT', 'ftrack?action=SuppliedProductController&service=IMPORT')"><%= app.translate(s, "IMPORT") %></button>
<button type="button" onclick="openWindow('IMPORT', 'ftrack?action=SuppliedProductController&service=IMPORT_BY_SUPPLIER')"><%= app.translate(s, "IMPORT_BY_SUPPLIER") %></button>
</div>
<%@ include file="filters.jspf" %>
