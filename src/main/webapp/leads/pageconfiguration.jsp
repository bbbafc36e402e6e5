<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%
    // The window of a lead: its fields, posted to SAVE by save() or with a change of its state,
    // and its activity log (in the frame). A read-only lead (Edit false) cannot be changed.
    Lead lead = (Lead) request.getAttribute("lead");
    String disabled = (Boolean) request.getAttribute("Edit") ? "" : " disabled";
    String[] services = { "SET_TO_NOT_ATTEMPTED", "SET_TO_ATTEMPTED", "SET_TO_CONTACTED", "SET_TO_NEW_OPPORTUNITY", "SET_DISQUALIFIED",
        "SET_TO_QUALIFIED_PROSPECT" };
%>
<div class="toolbar">
<button type="button" onclick="save()"<%= disabled %>><%= app.translate(s, "SAVE") %></button>
<button type="button" onclick="remove()"<%= disabled %>><%= app.translate(s, "DELETE") %></button>
<button type="button" onclick="printLead()"><%= app.translate(s, "PRINT") %></button>
<span><%= app.translate(s, "STATE") %>: <%= Tools.stringToXMLString(app.translate(s, s.getXRef(97, lead.getStateId()).toString())) %></span>
</div>
<div class="toolbar"><% for (String service : services) { %>
<button type="button" onclick="changeState('<%= service %>')"<%= disabled %>><%= app.translate(s, service) %></button><% } %>
</div>
<form name="lead" method="post" action="ftrack?action=LeadController&amp;service=SAVE">
<input type="hidden" name="leid" value="<%= lead.getId() %>">
<%@ include file="fields.jspf" %>
</form>
<h2><%= app.translate(s, "ACTIVITY_LOG") %></h2>
<iframe src="ftrack?action=LeadController&amp;service=ACTIVITY_LOG&amp;leid=<%= lead.getId() %>"></iframe>
