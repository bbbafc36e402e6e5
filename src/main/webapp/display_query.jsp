<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="templates/init.jspf" %><%@ page import="com.lanvinix.dao.Query,com.lanvinix.util.XDate,java.sql.*" %><%
    // Every row of the request's query under its columns' names (ID and PARTITION left out); a click
    // on a row calls the script function named command with its ID.
    Query query = (Query) request.getAttribute("query");
    String command = (String) request.getAttribute("command");
    Connection connection = s.getConnection("display_query");
    PreparedStatement ps = query.getPreparedStatement(connection);
%>
<table class="list">
<% try {
    ResultSet rs = ps.executeQuery();
    ResultSetMetaData meta = rs.getMetaData(); %>
<tr><% for (int i = 1; i <= meta.getColumnCount(); i++) {
    if (!meta.getColumnLabel(i).matches("(?i)id|partition")) { %><th><%= app.translate(s, meta.getColumnLabel(i).toUpperCase()) %></th><% } } %></tr>
<% while (rs.next()) { %>
<tr class="link" onclick="<%= command %>(<%= rs.getInt("ID") %>)"><% for (int i = 1; i <= meta.getColumnCount(); i++) {
    Object value = rs.getObject(i);
    if (!meta.getColumnLabel(i).matches("(?i)id|partition")) { %><td><%= value instanceof Boolean ? ((Boolean) value ? "&#10003;" : "") : value instanceof java.util.Date
        ? new XDate(value) : Tools.stringToXMLString(value == null ? "" : value.toString()) %></td><% } } %></tr>
<% }
    rs.close();
} finally {
    s.returnConnection("display_query", connection, ps, null);
} %>
</table>
