<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ include file="fields.jspf" %>
<%-- The supplier and territory whose prices a spreadsheet brings (IMPORT_BY_SUPPLIER); step 1 asks for the file. --%>
<form method="post" action="ftrack?action=SuppliedProductController&amp;service=IMPORT_BY_SUPPLIER&amp;step=1">
<%= number("supplier", 0, app.translate(s, "SUPPLIER")) %>
<%= number("territory", 0, app.translate(s, "TERRITORY")) %>
<button type="submit"><%= app.translate(s, "NEXT") %></button>
</form>
<p><%= app.translate(s, "MSG_IMPORT_BY_SUPPLIER_COLUMNS") %></p>
