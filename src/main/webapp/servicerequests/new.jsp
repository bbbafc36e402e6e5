<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ include file="options.jspf" %><%
    // A new service request, done by the partition's own company: NEXT (save()) posts it to step 1.
    int company = s.getParameters().getBaseBusinessPartner(0).getId();
%>
<form method="post" action="ftrack?action=ServiceRequestController&amp;service=NEW&amp;step=1">
<input type="hidden" name="company" value="<%= company %>">
<input type="hidden" name="costcenter" value="0">
<label><%= app.translate(s, "TYPE") %> <select name="type"><%= options(app, s, 35, 0) %></select></label>
<label><%= app.translate(s, "BUSINESS_PARTNER") %> <select name="bpid"><%= options(s, "V_BUSINESS_PARTNERS", 0) %></select></label>
<label><%= app.translate(s, "SUMARY") %> <input name="sumary" required></label>
<label><%= app.translate(s, "SCHEDULED_DATE") %> <input type="datetime-local" name="date"></label>
</form>
