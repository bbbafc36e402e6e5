<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ include file="fields.jspf" %>
<% com.lanvinix.session.Modules.Features f = s.getParameters().getModules().features; %>
<form method="post" action="ftrack?action=ConfigurationController&service=MODULES&step=1"
      onsubmit="submitForm(this, function (answer) { if (answer.result) window.top.closeWindow('dialog'); }); return false;">
<% String[][] features = { { "budgets", "budgets" }, { "marketing", "marketing" }, { "salesforceautomation", "sales-force-automation" },
        { "sales", "sales" }, { "purchases", "purchases" }, { "stores", "warehouses" }, { "sga", "sga" }, { "invoices", "invoicing" },
        { "css", "css" }, { "documents", "documents" }, { "project", "projects" }, { "cms", "cms" }, { "manufacturing", "manufacturing" },
        { "assets", "asset-management" } };
   for (String[] feature : features) { %>
<%= check(feature[0], f.get(feature[1]).isEmpty() ? "true" : f.get(feature[1]), app.translate(s, feature[0].toUpperCase())) %>
<% } %>
<button type="submit"><%= app.translate(s, "SAVE") %></button>
</form>
