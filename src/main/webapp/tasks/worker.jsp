<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ include file="users.jspf" %><%@ page import="com.lanvinix.crm.Task.TaskResource,com.lanvinix.crm.XRef.XRef,com.lanvinix.crm.XRef.XRefs" %><%
    // A worker of a task: SAVE (save()) posts it to step 2; choosing another user shows the form
    // again (step 1) with that user's cost; DELETE (remove()) deletes a stored one.
    TaskResource tr = (TaskResource) request.getAttribute("tr");
    XRefs roles = s.getXRefs(67);
%>
<form method="post" action="ftrack?action=TaskController&amp;service=WORKER">
<input type="hidden" name="step" value="2">
<input type="hidden" name="taid" value="<%= tr.getTaskId() %>">
<input type="hidden" name="trid" value="<%= tr.getId() %>">
<label><%= app.translate(s, "WORKER") %> <select name="user" onchange="this.form.step.value = 1; this.form.submit()"><%= userOptions(s, tr.getUserId()) %></select></label>
<label><%= app.translate(s, "ROLE") %> <select name="role"><option value="0"></option>
<% for (int i = 0; i < roles.getCount(); i++) {
    XRef role = roles.getItem(i); %><option value="<%= role.getId() %>"<%= role.getId() == tr.getRoleId() ? " selected" : "" %>><%= Tools.stringToXMLString(role.toString()) %></option>
<% } %></select></label>
<label><%= app.translate(s, "OCUPATION") %> (%) <input type="number" name="ocupation" value="<%= tr.getOcupation() %>"></label>
<label><%= app.translate(s, "COST") %> <input name="cost" value="<%= tr.getCost() %>"></label>
</form>
<script>
function remove() {
    location.href = 'ftrack?action=TaskController&service=DELETE_WORKER&trid=<%= tr.getId() %>';
}
</script>
