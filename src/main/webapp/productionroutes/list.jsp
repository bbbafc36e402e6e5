<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.dao.Query,java.sql.*" %><%
    // The production routes of the request's query; a name opens the route (command).
    Query query = (Query) request.getAttribute("query");
    String command = (String) request.getAttribute("command");
%>
<form method="get" action="ftrack">
<input type="hidden" name="action" value="ProductionRouteController">
<input name="ff-s-ROU_NAME" value="<%= Tools.stringToXMLString(request.getParameter("ff-s-ROU_NAME")) %>">
<button name="service" value="LIST"><%= app.translate(s, "FIND") %></button>
<button name="service" value="PRINT_LIST" formtarget="_blank"><%= app.translate(s, "PRINT") %></button>
<button type="button" onclick="openWindow('DIALOG', 'ftrack?action=ProductionRouteController&service=NEW')"><%= app.translate(s, "NEW") %></button>
</form>
<table class="list">
<tr><th><%= app.translate(s, "CODE") %></th><th><%= app.translate(s, "NAME") %></th><th><%= app.translate(s, "DESCRIPTION") %></th><th><%= app.translate(s, "STATE") %></th><th><%= app.translate(s, "ACTIVE") %></th></tr>
<% PreparedStatement ps = query.getPreparedStatement(s.getConnection("productionroutes/list"));
   try {
       ResultSet rs = ps.executeQuery();
       while (rs.next()) { %>
<tr><td><%= Tools.stringToXMLString(rs.getString("ROU_CODE")) %></td>
<td><a href="javascript:<%= command %>(<%= rs.getInt("ROU_ID") %>)"><%= Tools.stringToXMLString(rs.getString("ROU_NAME")) %></a></td>
<td><%= Tools.stringToXMLString(rs.getString("ROU_DESCRIPTION")) %></td>
<td><%= Tools.stringToXMLString(app.translate(s, s.getXRef(126, rs.getInt("ROU_STATE")).toString())) %></td><td><%= rs.getBoolean("ROU_ACTIVE") ? "&#10003;" : "" %></td></tr>
<%     }
       rs.close();
   } finally {
       s.returnConnection("productionroutes/list", ps);
   } %>
</table>
