<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ include file="fields.jspf" %>
<%-- A supplied product added at once (NEW_EXPRESS): NEXT (save()) posts it to step 1, which closes the DIALOG window. --%>
<form method="post" action="ftrack?action=SuppliedProductController&amp;service=NEW_EXPRESS&amp;step=1">
<%= owner(s) %>
<%= number("supplier", 0, app.translate(s, "SUPPLIER")) %>
<%= number("product", 0, app.translate(s, "PRODUCT")) %>
<%= number("price", 0, app.translate(s, "PRICE")) %>
<%= xrefField(app, s, "currency", 100, s.getParameters().getDefaultCurrencyId(), app.translate(s, "CURRENCY")) %>
<%= xrefField(app, s, "measuringtype", 29, 0, app.translate(s, "MEASURING_TYPE")) %>
</form>
