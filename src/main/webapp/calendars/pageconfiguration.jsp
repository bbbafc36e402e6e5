<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.audit.Audit" %><%
    // A calendar: its fields and the working hours of its days (filled by calendars/js.jsp).
    com.lanvinix.calendar.Calendar cal = (com.lanvinix.calendar.Calendar) request.getAttribute("cal");
    Audit audit = (Audit) request.getAttribute("audit");
%>
<div class="toolbar"><% if ((Boolean) request.getAttribute("Edit")) { %>
<button type="button" onclick="save()"><img src="icons/save-s.gif" alt=""> <%= app.translate(s, "SAVE") %></button>
<button type="button" onclick="deleteCalendar()"><img src="icons/delete-s.gif" alt=""> <%= app.translate(s, "DELETE") %></button>
<% } %></div>
<form id="calendar">
<input type="hidden" name="caid" value="<%= cal.getId() %>"><input type="hidden" name="cruddata">
<label><%= app.translate(s, "NAME") %> <input name="name" value="<%= Tools.stringToXMLString(cal.getName()) %>"></label>
<label><%= app.translate(s, "DESCRIPTION") %> <textarea name="description"><%= Tools.stringToXMLString(cal.getDescription()) %></textarea></label>
<label><input type="checkbox" name="active"<%= cal.isActive() ? " checked" : "" %>> <%= app.translate(s, "ACTIVE") %></label>
</form>
<table class="list">
<thead><tr><th><%= app.translate(s, "DAY") %></th><th><%= app.translate(s, "WORK_SHIFT") %></th><th><%= app.translate(s, "START_TIME") %></th><th><%= app.translate(s, "END_TIME") %></th><th></th></tr></thead>
<tbody id="hours"></tbody>
</table>
<button type="button" onclick="addHours({dayOfTheWeek: 1, workShift: 1, startTime: '08:00', endTime: '17:00'})"><%= app.translate(s, "ADD") %></button>
<p><%= app.translate(s, "CREATED") %> <%= audit.getCreated() %> &middot; <%= app.translate(s, "UPDATED") %> <%= audit.getUpdated() %></p>
