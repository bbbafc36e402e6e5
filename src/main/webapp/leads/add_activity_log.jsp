<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.crm.Lead.Lead" %><%
    // A new entry of the lead's activity log, posted to step 2.
    Lead lead = (Lead) request.getAttribute("lead");
%>
<form method="post" action="ftrack?action=LeadController&amp;service=ACTIVITY_LOG&amp;step=2">
<input type="hidden" name="leid" value="<%= lead.getId() %>">
<label><%= app.translate(s, "DESCRIPTION") %> <textarea name="log" required></textarea></label>
<button><%= app.translate(s, "SAVE") %></button>
</form>
