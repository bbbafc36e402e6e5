<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%
    // Rows to choose from: each row of data is an id, then a value for each column of header; the
    // first value opens url with the row's id.
    String[][] data = (String[][]) request.getAttribute("data");
    String[] header = (String[]) request.getAttribute("header");
    String url = (String) request.getAttribute("url");
    String icon = (String) request.getAttribute("icon");
%>
<table class="list">
<tr><% for (String column : header) { %><th><%= app.translate(s, column) %></th><% } %></tr>
<% for (String[] row : data) { %>
<tr><td><img src="<%= icon %>" alt=""> <a href="<%= Tools.stringToXMLString(url + "&id=" + row[0]) %>"><%= Tools.stringToXMLString(row[1]) %></a></td>
<% for (int i = 2; i < row.length; i++) { %><td><%= Tools.stringToXMLString(row[i]) %></td><% } %></tr>
<% } %>
</table>
