<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ include file="users.jspf" %><%@ page import="com.lanvinix.crm.Task.Task" %><%
    // The window of a task: its fields, posted to SAVE by save() (those of a quick task, without a
    // project, are not saved), its state with DONE or REOPEN, its workers and the hours reported
    // on it (filled by js.jsp). The hidden frame runs the scripts that REMOVE_WORKER answers.
    Task task = (Task) request.getAttribute("task");
    boolean edit = (Boolean) request.getAttribute("Edit");
    String disabled = edit ? "" : " disabled";
    boolean done = task.getWorkFlowItem().isDone();
%>
<div class="toolbar">
<button type="button" onclick="save()"<%= disabled %>><%= app.translate(s, "SAVE") %></button>
<button type="button" onclick="duplicate()"<%= disabled %>><%= app.translate(s, "DUPLICATE") %></button>
<button type="button" onclick="<%= done ? "reopen()" : "done()" %>"<%= disabled %>><%= app.translate(s, done ? "REOPEN" : "DONE") %></button>
<button type="button" onclick="remove()"<%= disabled %>><%= app.translate(s, "DELETE") %></button>
<span><%= app.translate(s, task.getWorkFlowItem().getState().toString()) %></span>
</div>
<form name="task" method="post" action="ftrack?action=TaskController&amp;service=SAVE">
<input type="hidden" name="taid" value="<%= task.getId() %>">
<label><%= app.translate(s, "CODE") %> <input name="code" value="<%= Tools.stringToXMLString(task.getCode()) %>"></label>
<label><%= app.translate(s, "ORDER") %> <input type="number" name="order" value="<%= task.getOrder() %>"></label>
<label><%= app.translate(s, "SUBJECT") %> <input name="subject" value="<%= Tools.stringToXMLString(task.getSubject()) %>"></label>
<label><%= app.translate(s, "DESCRIPTION") %> <textarea name="description"><%= Tools.stringToXMLString(task.getDescription()) %></textarea></label>
<label><%= app.translate(s, "START") %> <input type="date" name="plannedstart" value="<%= task.getPlannedStart().toShortString() %>"></label>
<label><%= app.translate(s, "END") %> <input type="date" name="plannedend" value="<%= task.getPlannedEnd().toShortString() %>"></label>
<label><%= app.translate(s, "DURATION") %> <input type="number" name="duration" onchange="changeDuration()"></label>
<label><%= app.translate(s, "PARENT_TASK") %> <select name="parent"><option value="0"></option><% if (task.getParentId() != 0) { %><option value="<%= task.getParentId() %>" selected><%= Tools.stringToXMLString(new Task(s, task.getParentId()).toString()) %></option><% } %></select></label>
<label><input type="checkbox" name="millestone" value="true"<%= task.isMilestone() ? " checked" : "" %>> <%= app.translate(s, "MILESTONE") %></label>
<label><%= app.translate(s, "MANAGER") %> <select name="manager"><%= userOptions(s, task.getManagerId()) %></select></label>
<label><%= app.translate(s, "PROGRESS") %> (%) <input type="number" name="progress" value="<%= task.getProgress() %>"></label>
</form>
<h2><%= app.translate(s, "RESOURCES") %></h2>
<div class="toolbar"><button type="button" onclick="editWorker(0)"<%= disabled %>><%= app.translate(s, "NEW") %></button></div>
<table class="list" id="resources"><tr><th><%= app.translate(s, "WORKER") %></th><th><%= app.translate(s, "ROLE") %></th><th><%= app.translate(s, "OCUPATION") %></th><th><%= app.translate(s, "COST") %></th><th></th></tr></table>
<h2><%= app.translate(s, "TIME_REPORT") %></h2>
<table class="list" id="timereport"><tr><th><%= app.translate(s, "DATE") %></th><th><%= app.translate(s, "USER") %></th><th><%= app.translate(s, "DESCRIPTION") %></th><th><%= app.translate(s, "HOURS") %></th></tr></table>
<iframe name="proxy" hidden></iframe>
