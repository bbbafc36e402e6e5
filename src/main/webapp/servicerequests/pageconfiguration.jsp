<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ include file="../configuration/fields.jspf" %><%@ include file="options.jspf" %><%@ page import="com.lanvinix.crm.Address.Address,com.lanvinix.crm.BusinessPartner.BusinessPartner,com.lanvinix.crm.ServiceRequest.ServiceRequest,com.lanvinix.crm.WorkFlowManager.WorkFlowItem,com.lanvinix.session.Audit" %><%
    // The window of a service request: its fields, address, user in charge and date, posted to SAVE
    // by save() with its work plan and materials (js.jsp fills and reads their tables); START while
    // it waits, when the work plan can still change; its work orders and its audit log.
    ServiceRequest sr = (ServiceRequest) request.getAttribute("sr");
    Audit audit = (Audit) request.getAttribute("audit");
    WorkFlowItem item = sr.getWorkFlowItem();
    Address address = new Address(s, sr.getAddressId());
    String[][] texts = { { "code", "CODE", sr.getCode() }, { "sumary", "SUMARY", sr.getSumary() }, { "street", "STREET", address.getStreet() },
        { "city", "CITY", address.getCity() }, { "state", "STATE", address.getState() }, { "region", "REGION", address.getRegion() },
        { "postalcode", "POSTAL_CODE", address.getPostalCode() }, { "phone", "PHONE", address.getPhoneNumber() }, { "fax", "FAX", address.getFaxNumber() } };
    String[] plan = { "ORDER", "MILESTONE", "SUMARY", "DESCRIPTION", "HOURS", "REQUEST_TIME_CONSUMED" };
    String[] materials = { "", "PRODUCT", "DESCRIPTION", "MEASURING_TYPE", "UNITS_DELIVERED", "UNITS_TO_RETURN", "UNITS_RETURNED", "RETURNABLE_CONTAINER", "CONTAINER_RETURNED" };
    String[] workOrders = { "ORDER", "CODE", "NAME", "OWNER", "START", "END", "ACTUAL_START", "ACTUAL_END", "STATE" };
%>
<div class="toolbar">
<button type="button" onclick="save()"><%= app.translate(s, "SAVE") %></button>
<% if (item.isWaiting()) { %><button type="button" onclick="start()"><%= app.translate(s, "START") %></button><% } %>
<button type="button" onclick="remove()"><%= app.translate(s, "DELETE") %></button>
<span><%= Tools.stringToXMLString(app.translate(s, s.getXRef(sr.getTypeId()).toString())) %>, <%= Tools.stringToXMLString(new BusinessPartner(s, sr.getBusinessPartnerId()).getLongName()) %>:
<%= app.translate(s, item.getState().toString()) %></span>
</div>
<form name="sr" method="post" action="ftrack?action=ServiceRequestController&amp;service=SAVE">
<input type="hidden" name="srid" value="<%= sr.getId() %>">
<input type="hidden" name="costcenter" value="<%= sr.getCostCenterId() %>">
<input type="hidden" name="adid" value="<%= address.getId() %>">
<input type="hidden" name="country" value="<%= address.getISOCountryId() %>">
<input type="hidden" name="work_plan_data"><input type="hidden" name="materials_data">
<% for (String[] text : texts) { %><%= field(text[0], text[2], app.translate(s, text[1])) %><% } %>
<label><%= app.translate(s, "DESCRIPTION") %> <textarea name="description"><%= Tools.stringToXMLString(sr.getDescription()) %></textarea></label>
<label><%= app.translate(s, "OWNER") %> <select name="owner"><%= options(s, "V_FIELD_OPERATORS", item.getAssignedToUserId()) %></select></label>
<label><%= app.translate(s, "SCHEDULED_DATE") %> <input type="datetime-local" name="scheduledstart" value="<%= sr.getScheduledDate().toLongString().replace(' ', 'T') %>"></label>
</form>
<h2><%= app.translate(s, "WORK_PLAN") %></h2>
<table class="list" id="workplan"><tr><% for (String label : plan) { %><th><%= app.translate(s, label) %></th><% } %></tr></table>
<% if (item.isWaiting()) { %><button type="button" onclick="addRow('workplan', plan, {})"><%= app.translate(s, "ADD") %></button><% } %>
<h2><%= app.translate(s, "MATERIALS") %></h2>
<table class="list" id="materials"><tr><% for (String label : materials) { %><th><%= label.isEmpty() ? "" : app.translate(s, label) %></th><% } %></tr></table>
<button type="button" onclick="addRow('materials', materials, {})"><%= app.translate(s, "ADD") %></button>
<h2><%= app.translate(s, "WORK_ORDERS") %></h2>
<table class="list" id="workorders"><tr><% for (String label : workOrders) { %><th><%= app.translate(s, label) %></th><% } %></tr></table>
<h2><%= app.translate(s, "ACTIVITY_LOG") %></h2>
<pre><%= Tools.stringToXMLString(audit.getAudit()) %></pre>
