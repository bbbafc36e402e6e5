<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.dao.Query,java.sql.*" %><%
    // The field operators of the request's query; a name calls command, which here opens the
    // service requests in the operator's hands (no page edits a user).
    Query query = (Query) request.getAttribute("query");
    String command = (String) request.getAttribute("command");
%>
<script>
function editUser(id) {
    openWindow('SERVICE_REQUESTS' + id, 'ftrack?action=ServiceRequestController&service=LIST&owner=' + id + '&ff-s-OWNER_ID=' + id);
}
</script>
<h1><%= app.translate(s, "FIELD_OPERATORS") %></h1>
<table class="list">
<tr><th><%= app.translate(s, "NAME") %></th><th><%= app.translate(s, "LOGIN") %></th><th><%= app.translate(s, "EMAIL") %></th></tr>
<% PreparedStatement ps = query.getPreparedStatement(s.getConnection("servicerequests/list_field_operators"));
   try {
       ResultSet rs = ps.executeQuery();
       while (rs.next()) { %>
<tr><td><a href="javascript:<%= command %>(<%= rs.getInt("ID") %>)"><%= Tools.stringToXMLString(rs.getString("NAME")) %></a></td>
<td><%= Tools.stringToXMLString(rs.getString("LOGIN")) %></td><td><%= Tools.stringToXMLString(rs.getString("EMAIL")) %></td></tr>
<%     }
       rs.close();
   } finally {
       s.returnConnection("servicerequests/list_field_operators", ps);
   } %>
</table>
