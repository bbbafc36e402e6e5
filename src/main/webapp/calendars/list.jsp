<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.dao.Query,java.sql.*" %><%
    // The calendars of the request's query; a name opens the calendar (command).
    Query query = (Query) request.getAttribute("query");
    String command = (String) request.getAttribute("command");
%>
<form method="get" action="ftrack">
<input type="hidden" name="action" value="CalendarController">
<input name="ff-s-CAL_NAME" value="<%= Tools.stringToXMLString(request.getParameter("ff-s-CAL_NAME")) %>">
<button name="service" value="LIST"><%= app.translate(s, "FIND") %></button>
<button name="service" value="PRINT_LIST" formtarget="_blank"><%= app.translate(s, "PRINT") %></button>
<button type="button" onclick="openWindow('DIALOG', 'ftrack?action=CalendarController&service=NEW')"><%= app.translate(s, "NEW") %></button>
</form>
<table class="list">
<tr><th><%= app.translate(s, "CODE") %></th><th><%= app.translate(s, "NAME") %></th><th><%= app.translate(s, "DESCRIPTION") %></th><th><%= app.translate(s, "ACTIVE") %></th></tr>
<% PreparedStatement ps = query.getPreparedStatement(s.getConnection("calendars/list"));
   try {
       ResultSet rs = ps.executeQuery();
       while (rs.next()) { %>
<tr><td><%= Tools.stringToXMLString(rs.getString("CAL_CODE")) %></td>
<td><a href="javascript:<%= command %>(<%= rs.getInt("CAL_ID") %>)"><%= Tools.stringToXMLString(rs.getString("CAL_NAME")) %></a></td>
<td><%= Tools.stringToXMLString(rs.getString("CAL_DESCRIPTION")) %></td><td><%= rs.getBoolean("CAL_ACTIVE") ? "&#10003;" : "" %></td></tr>
<%     }
       rs.close();
   } finally {
       s.returnConnection("calendars/list", ps);
   } %>
</table>
