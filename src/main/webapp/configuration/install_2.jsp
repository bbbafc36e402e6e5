<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ include file="fields.jspf" %>
<form method="post" action="ftrack?action=ConfigurationController&service=INSTALL&step=2">
<% for (String name : new String[] { "company", "street", "city", "state", "region", "postalcode", "country", "isocountry", "type", "currency" }) { %>
<%= field(name, "", app.translate(s, name.toUpperCase())) %>
<% } %>
<%= check("active", "true", app.translate(s, "ACTIVE")) %>
<button type="submit"><%= app.translate(s, "SAVE") %></button>
</form>
