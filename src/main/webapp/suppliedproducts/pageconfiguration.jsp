<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ include file="fields.jspf" %><%@ page import="com.lanvinix.audit.Audit,com.lanvinix.crm.Product.SuppliedProduct" %><%
    // A supplied product (sp): its fields, posted to SAVE or DUPLICATE (js.jsp), and the purchase
    // order lines that ordered it.
    SuppliedProduct sp = (SuppliedProduct) request.getAttribute("sp");
    Audit audit = (Audit) request.getAttribute("audit");
%>
<div class="toolbar"><% if ((Boolean) request.getAttribute("Edit")) { %>
<button type="button" onclick="save()"><img src="icons/save-s.gif" alt=""> <%= app.translate(s, "SAVE") %></button>
<button type="button" onclick="duplicate()"><%= app.translate(s, "DUPLICATE") %></button>
<button type="button" onclick="remove()"><img src="icons/delete-s.gif" alt=""> <%= app.translate(s, "DELETE") %></button>
<% } %></div>
<form name="sp" method="post" action="ftrack?action=SuppliedProductController&amp;service=SAVE">
<input type="hidden" name="spid" value="<%= sp.getId() %>">
<%= field("code", sp.getCode(), app.translate(s, "CODE")) %>
<%= field("name", sp.getName(), app.translate(s, "NAME")) %>
<%= field("name2", sp.getName2(), app.translate(s, "NAME2")) %>
<%= number("supplier", sp.getSupplierId(), app.translate(s, "SUPPLIER")) %>
<%= number("product", sp.getProductId(), app.translate(s, "PRODUCT")) %>
<%= number("territory", sp.getTerritoryId(), app.translate(s, "TERRITORY")) %>
<%= number("price", sp.getPrice(), app.translate(s, "PRICE")) %>
<%= xrefField(app, s, "currency", 100, sp.getCurrencyId(), app.translate(s, "CURRENCY")) %>
<%= xrefField(app, s, "measuringtype", 29, sp.getMeasuringTypeId(), app.translate(s, "MEASURING_TYPE")) %>
<%= number("conversionrate", sp.getConversionRate(), app.translate(s, "CONVERSION_RATE")) %>
<%= number("minimunquantity", sp.getMinimunOrderQuantity(), app.translate(s, "MINIMUN_QUANTITY")) %>
<%= number("deliverytime", sp.getDeliveryTime(), app.translate(s, "DELIVERY_TIME")) %>
<%= xrefField(app, s, "deliverytimeunit", 104, sp.getDeliveryTimeUnitId(), app.translate(s, "DELIVERY_TIME_UNIT")) %>
<%= number("transportcost", sp.getTransportCost(), app.translate(s, "TRANSPORT_COST")) %>
<%= number("packagingcost", sp.getPackagingCost(), app.translate(s, "PACKAGING_COST")) %>
<%= number("lotunits", sp.getUnitsPerLot(), app.translate(s, "UNITS_PER_LOT")) %>
<%= xrefField(app, s, "lotmeasuringtype", 29, sp.getLotMeasuringTypeId(), app.translate(s, "LOT_MEASURING_TYPE")) %>
<%= number("priority", sp.getPriorityId(), app.translate(s, "PRIORITY")) %>
<%= check("active", Boolean.toString(sp.isActive()), app.translate(s, "ACTIVE")) %>
<label><%= app.translate(s, "DESCRIPTION") %> <textarea name="description"><%= Tools.stringToXMLString(sp.getDescription()) %></textarea></label>
</form>
<h2><%= app.translate(s, "PURCHASE_ORDERS") %></h2>
<table class="list" id="orders">
<tr><% for (String column : new String[] { "PURCHASE_ORDER", "DATE", "UNITS", "UNIT_PRICE" }) { %><th><%= app.translate(s, column) %></th><% } %></tr>
</table>
<script>fillTable(document.getElementById('orders'), URL + 'LIST_PURCHASE_ORDER_DETAILS', ['purchaseOrder', 'date', 'units', 'unitPrice']);</script>
<p><%= app.translate(s, "CREATED") %> <%= audit.getCreated() %> &middot; <%= app.translate(s, "UPDATED") %> <%= audit.getUpdated() %></p>
