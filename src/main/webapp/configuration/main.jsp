<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ include file="fields.jspf" %>
<h1><%= app.translate(s, "CONFIGURATION") %></h1>
<ul>
<% String[] services = { "PARAMETERS", "MODULES", "MAIL_SERVER", "SHOP", "UPLOAD_LOGO", "BUSINESS_PARTNERS_PARAMETERS", "PRODUCT_PARAMETERS",
        "SUPPLIED_PRODUCTS_PARAMETERS", "PURCHASE_ORDER_PARAMETERS", "SALES_ORDER_PARAMETERS", "QUOTE_PARAMETERS", "DELIVERY_NOTE_PARAMETERS",
        "INVOICE_PARAMETERS", "STORE_PARAMETERS", "DOCUMENT_PARAMETERS", "TICKET_PARAMETERS" };
   for (String service : services) { %>
<li><a href="javascript:openWindow('<%= service.equals("UPLOAD_LOGO") ? "UPLOAD_LOGO" : "dialog" %>','ftrack?action=ConfigurationController&service=<%= service %>')"><%= app.translate(s, service) %></a></li>
<% } %>
</ul>
<h2><%= app.translate(s, "INSTALL") %></h2>
<form method="post" action="ftrack?action=ConfigurationController&service=INSTALL&step=1">
<% for (String feature : new String[] { "budgets", "marketing", "salesforceautomation", "sales", "purchases", "stores", "sga", "invoicing", "css",
        "documents", "project", "cms" }) { %>
<%= check(feature, "true", app.translate(s, feature.toUpperCase())) %>
<% } %>
<button type="submit"><%= app.translate(s, "NEXT") %></button>
</form>
