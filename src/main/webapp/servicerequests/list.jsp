<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.dao.Query,java.sql.*" %><%
    // The service requests of the request's query, found by the fields given; a summary opens the
    // request (command). Those of one user (owner) keep that user's filter, hidden, in place of the
    // owner field.
    Query query = (Query) request.getAttribute("query");
    String command = (String) request.getAttribute("command");
    String excluded = Tools.chkNull((String) request.getAttribute("excludedFilters"));
    String[] filters = { "CODE", "SUMARY", "BUSINESS_PARTNER", "OWNER" };
    String url = "ftrack?action=ServiceRequestController&amp;service=";
%>
<form method="get" action="ftrack">
<input type="hidden" name="action" value="ServiceRequestController">
<% if (excluded.contains(";owner;")) { %><input type="hidden" name="owner" value="<%= Tools.stringToXMLString(request.getParameter("owner")) %>">
<input type="hidden" name="ff-s-OWNER_ID" value="<%= Tools.stringToXMLString(request.getParameter("ff-s-OWNER_ID")) %>">
<% } for (String filter : filters) {
    if (!excluded.contains(";" + filter.toLowerCase() + ";")) { %><label><%= app.translate(s, filter) %> <input name="ff-s-<%= filter %>" value="<%= Tools.stringToXMLString(request.getParameter("ff-s-" + filter)) %>"></label>
<% } } %>
<button name="service" value="LIST"><%= app.translate(s, "FIND") %></button>
<button name="service" value="PRINT_LIST" formtarget="_blank"><%= app.translate(s, "PRINT") %></button>
<button type="button" onclick="openWindow('DIALOG', 'ftrack?action=ServiceRequestController&service=NEW')"><%= app.translate(s, "NEW_SERVICE_REQUEST") %></button>
<a href="<%= url %>AGENDA"><%= app.translate(s, "AGENDA") %></a> <a href="<%= url %>TRACKING"><%= app.translate(s, "TRACKING") %></a>
<a href="<%= url %>FIELD_OPERATORS"><%= app.translate(s, "FIELD_OPERATORS") %></a>
</form>
<table class="list">
<tr><th><%= app.translate(s, "CODE") %></th><th><%= app.translate(s, "SUMARY") %></th><th><%= app.translate(s, "BUSINESS_PARTNER") %></th>
<th><%= app.translate(s, "SCHEDULED_DATE") %></th><th><%= app.translate(s, "OWNER") %></th><th><%= app.translate(s, "STATE") %></th></tr>
<% PreparedStatement ps = query.getPreparedStatement(s.getConnection("servicerequests/list"));
   try {
       ResultSet rs = ps.executeQuery();
       while (rs.next()) { %>
<tr><td><%= Tools.stringToXMLString(rs.getString("CODE")) %></td>
<td><a href="javascript:<%= command %>(<%= rs.getInt("ID") %>)"><%= Tools.stringToXMLString(rs.getString("SUMARY")) %></a></td>
<td><%= Tools.stringToXMLString(rs.getString("BUSINESS_PARTNER")) %></td><td><%= Tools.chkNull(rs.getString("SCHEDULED_DATE")) %></td>
<td><%= Tools.stringToXMLString(rs.getString("OWNER")) %></td><td><%= app.translate(s, s.getXRef(37, rs.getInt("STATE")).toString()) %></td></tr>
<%     }
       rs.close();
   } finally {
       s.returnConnection("servicerequests/list", ps);
   } %>
</table>
