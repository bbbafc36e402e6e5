<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="templates/init.jspf" %><%@ page import="com.lanvinix.dao.Query,java.sql.*" %><%
    // Every row of the request's query, with a column for each of its columns.
    Query query = (Query) request.getAttribute("query");
    PreparedStatement ps = query.getPreparedStatement(s.getConnection("print_query"));
    try {
        ResultSet rs = ps.executeQuery();
        ResultSetMetaData meta = rs.getMetaData();
%><table class="list"><tr><% for (int i = 1; i <= meta.getColumnCount(); i++) { %><th><%= meta.getColumnLabel(i) %></th><% } %></tr>
<% while (rs.next()) { %><tr><% for (int i = 1; i <= meta.getColumnCount(); i++) { %><td><%= Tools.stringToXMLString(rs.getString(i)) %></td><% } %></tr>
<% } %></table><%
        rs.close();
    } finally {
        s.returnConnection("print_query", ps);
    }
%>
