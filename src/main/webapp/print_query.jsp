<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="templates/init.jspf" %><%@ page import="com.lanvinix.dao.Query,java.sql.*" %><%
    // Every row and column of the request's query, for printing, under the page's title.
    Query query = (Query) request.getAttribute("query");
    Connection connection = s.getConnection("print_query");
    PreparedStatement ps = query.getPreparedStatement(connection);
%>
<h1><%= app.translate(s, Tools.chkNull((String) request.getAttribute("pageTitle"))) %></h1>
<table class="list">
<% try {
    ResultSet rs = ps.executeQuery();
    ResultSetMetaData meta = rs.getMetaData(); %>
<tr><% for (int i = 1; i <= meta.getColumnCount(); i++) { %><th><%= app.translate(s, meta.getColumnLabel(i).toUpperCase()) %></th><% } %></tr>
<% while (rs.next()) { %>
<tr><% for (int i = 1; i <= meta.getColumnCount(); i++) {
    Object value = rs.getObject(i); %><td><%= value instanceof Boolean ? ((Boolean) value ? "&#10003;" : "") : Tools.stringToXMLString(value == null ? "" : value.toString()) %></td><% } %></tr>
<% }
    rs.close();
} finally {
    s.returnConnection("print_query", connection, ps, null);
} %>
</table>
