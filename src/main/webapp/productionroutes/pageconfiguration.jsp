<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.audit.Audit,com.lanvinix.crm.ProductionOrder.ProductionRoute,com.lanvinix.crm.XRef.XRefs" %><%!
    // The options of a type of cross references, valued by their iValue, an empty one first.
    static String options(Application app, Session s, int type, int selected) {
        XRefs xrefs = s.getXRefs(type);
        StringBuilder html = new StringBuilder("<option value=\"0\"></option>");
        for (int i = 0; i < xrefs.getCount(); i++) {
            int value = xrefs.getItem(i).getIValue();
            html.append("<option value=\"" + value + "\"" + (value == selected ? " selected" : "") + ">"
                    + Tools.stringToXMLString(app.translate(s, xrefs.getItem(i).toString())) + "</option>");
        }
        return html.toString();
    }
%><%
    // A production route: its fields, and its steps in their order (filled by productionroutes/js.jsp).
    ProductionRoute ro = (ProductionRoute) request.getAttribute("ro");
    Audit audit = (Audit) request.getAttribute("audit");
%>
<div class="toolbar"><% if ((Boolean) request.getAttribute("Edit")) { %>
<button type="button" onclick="save()"><img src="icons/save-s.gif" alt=""> <%= app.translate(s, "SAVE") %></button>
<button type="button" onclick="deleteProductionRoute()"><img src="icons/delete-s.gif" alt=""> <%= app.translate(s, "DELETE") %></button>
<% } %></div>
<form id="route">
<input type="hidden" name="roid" value="<%= ro.getId() %>"><input type="hidden" name="bom" value="<%= ro.getBillOfMaterialsId() %>">
<label><%= app.translate(s, "CODE") %> <input name="code" value="<%= Tools.stringToXMLString(ro.getCode()) %>"></label>
<label><%= app.translate(s, "NAME") %> <input name="name" value="<%= Tools.stringToXMLString(ro.getName()) %>"></label>
<label><%= app.translate(s, "DESCRIPTION") %> <textarea name="description"><%= Tools.stringToXMLString(ro.getDescription()) %></textarea></label>
<label><input type="checkbox" name="active" value="true"<%= ro.isActive() ? " checked" : "" %>> <%= app.translate(s, "ACTIVE") %></label>
<label><%= app.translate(s, "STATE") %> <select name="state"><%= options(app, s, 126, ro.getStateId()) %></select></label>
<label><%= app.translate(s, "EXECUTION_MODE") %> <select name="type"><%= options(app, s, 93, ro.getExecutionModeId()) %></select></label>
<label><%= app.translate(s, "SCHEDULED_UNITS") %> <input type="number" step="any" name="units" value="<%= ro.getScheduledUnits() %>"></label>
</form>
<h2><%= app.translate(s, "STEPS") %></h2>
<table class="list">
<thead><tr><% for (String column : new String[] { "ORDER", "WORK_CENTER", "DESCRIPTION", "CYCLES", "RUN_TIME", "TIME_BEFORE", "TIME_AFTER",
        "TRANSIT_TIME", "SCRAP_QUANTITY", "SCRAP_PERCENTAGE", "COST_PER_CYCLE", "COST_PER_HOUR", "EFFICIENCY", "CONCURRENT_CAPACITY",
        "ROUTING_LINK_CODE", "INSTRUCTIONS", "" }) { %><th><%= column.isEmpty() ? "" : app.translate(s, column) %></th><% } %></tr></thead>
<tbody id="details"></tbody>
</table>
<% if ((Boolean) request.getAttribute("Edit")) { %><button type="button" onclick="addDetail()"><%= app.translate(s, "ADD") %></button><% } %>
<p><%= app.translate(s, "CREATED") %> <%= audit.getCreated() %> &middot; <%= app.translate(s, "UPDATED") %> <%= audit.getUpdated() %></p>
