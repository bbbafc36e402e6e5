<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.dao.Query,java.sql.*,java.util.Hashtable" %><%
    // The leads of the request's query, found by the fields given (state and status chosen from
    // the selects of xrefs); a name opens the lead (command). A field that excludedFilters names is
    // left out.
    Query query = (Query) request.getAttribute("query");
    String command = (String) request.getAttribute("command");
    String excluded = Tools.chkNull((String) request.getAttribute("excludedFilters"));
    Hashtable xrefs = (Hashtable) request.getAttribute("xrefs");
    String[] filters = { "code", "name", "organization", "responsible", "state", "status" };
%>
<form method="get" action="ftrack">
<input type="hidden" name="action" value="LeadController">
<% for (String filter : filters) {
    String value = Tools.stringToXMLString(request.getParameter("ff-s-" + filter));
    if (excluded.contains(";" + filter + ";")) { %><input type="hidden" name="ff-s-<%= filter %>" value="<%= value %>">
<% } else { %><label><%= app.translate(s, filter.toUpperCase()) %> <%= xrefs.containsKey(filter) ? xrefs.get(filter) : "<input name='ff-s-" + filter + "' value='" + value + "'>" %></label>
<% } } %>
<button name="service" value="LIST"><%= app.translate(s, "FIND") %></button>
<button type="button" onclick="openWindow('NEW_LEAD', 'ftrack?action=LeadController&service=NEW')"><%= app.translate(s, "NEW_LEAD") %></button>
</form>
<table class="list">
<tr><th><%= app.translate(s, "CODE") %></th><th><%= app.translate(s, "NAME") %></th><th><%= app.translate(s, "ORGANIZATION") %></th>
<th><%= app.translate(s, "SUBJECT") %></th><th><%= app.translate(s, "EMAIL") %></th><th><%= app.translate(s, "PHONE") %></th>
<th><%= app.translate(s, "STATE") %></th><th><%= app.translate(s, "STATUS") %></th><th><%= app.translate(s, "RESPONSIBLE") %></th></tr>
<% PreparedStatement ps = query.getPreparedStatement(s.getConnection("leads/list"));
   try {
       ResultSet rs = ps.executeQuery();
       while (rs.next()) { %>
<tr><td><%= Tools.stringToXMLString(rs.getString("CODE")) %></td>
<td><a href="javascript:<%= command %>(<%= rs.getInt("ID") %>)"><%= Tools.stringToXMLString(rs.getString("NAME")) %></a></td>
<td><%= Tools.stringToXMLString(rs.getString("ORGANIZATION")) %></td><td><%= Tools.stringToXMLString(rs.getString("SUBJECT")) %></td>
<td><%= Tools.stringToXMLString(rs.getString("EMAIL")) %></td><td><%= Tools.stringToXMLString(rs.getString("PHONE")) %></td>
<td><%= app.translate(s, s.getXRef(97, rs.getInt("STATE")).toString()) %></td><td><%= app.translate(s, s.getXRef(rs.getInt("STATUS")).toString()) %></td>
<td><%= Tools.stringToXMLString(rs.getString("RESPONSIBLE")) %></td></tr>
<%     }
       rs.close();
   } finally {
       s.returnConnection("leads/list", ps);
   } %>
</table>
