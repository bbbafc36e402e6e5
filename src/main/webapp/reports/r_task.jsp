<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.crm.Task.Task,com.lanvinix.crm.User.User" %><%
    // The task to print: the fields of its window and its state.
    Task task = (Task) request.getAttribute("task");
    String[][] rows = { { "CODE", task.getCode() }, { "ORDER", Integer.toString(task.getOrder()) }, { "SUBJECT", task.getSubject() },
        { "DESCRIPTION", task.getDescription() }, { "START", task.getPlannedStart().toShortString() }, { "END", task.getPlannedEnd().toShortString() },
        { "PARENT_TASK", task.getParentId() == 0 ? "" : new Task(s, task.getParentId()).toString() }, { "MILESTONE", Tools.booleanToX(task.isMilestone()) },
        { "MANAGER", new User(s, task.getManagerId()).getFullName() }, { "PROGRESS", task.getProgress() + " %" },
        { "STATE", app.translate(s, task.getWorkFlowItem().getState().toString()) } };
%>
<h1><%= Tools.stringToXMLString(task.toString()) %></h1>
<table class="list">
<% for (String[] row : rows) { %><tr><th><%= app.translate(s, row[0]) %></th><td><%= Tools.stringToXMLString(row[1]) %></td></tr>
<% } %></table>
