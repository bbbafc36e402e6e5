<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.dao.Query,java.sql.*" %><%
    // The e-mails of the request's query (op: 1 drafts, 2 sent, 3 inbox), found by the fields
    // given; a subject opens the e-mail (command). A field that excludedFilters names is left out.
    Query query = (Query) request.getAttribute("query");
    String command = (String) request.getAttribute("command");
    String op = (String) request.getAttribute("op");
    String excluded = Tools.chkNull((String) request.getAttribute("excludedFilters"));
    String[][] filters = { { "ff-s-subject", "subject", "SUBJECT" }, { "ff-s-sender", "sender", "FROM" }, { "ff-s-recipients", "recipients", "TO" },
        { "ff-s-owner", "owner", "OWNER" }, { "ff-dd-sent-1", "sent", "FROM_DATE" }, { "ff-dd-sent-2", "sent", "TO_DATE" },
        { "ff-b-readed", "readed", "READED" } };
    String[] boxes = { "DRAFTS", "SENT", "INBOX" };
%>
<div class="toolbar"><% for (int i = 0; i < boxes.length; i++) { %><a href="ftrack?action=MailController&amp;service=LIST&amp;op=<%= i + 1 %>"><%= app.translate(s, boxes[i]) %></a> <% } %>
<button type="button" onclick="openWindow('NEW_IR', 'ftrack?action=MailController&service=NEW')"><%= app.translate(s, "NEW_EMAIL") %></button></div>
<form method="get" action="ftrack">
<input type="hidden" name="action" value="MailController">
<input type="hidden" name="op" value="<%= op %>">
<input type="hidden" name="owner" value="<%= Tools.stringToXMLString(request.getParameter("owner")) %>">
<% for (String[] filter : filters) {
    String value = Tools.stringToXMLString(request.getParameter(filter[0]));
    if (excluded.contains(";" + filter[1] + ";")) { %><input type="hidden" name="<%= filter[0] %>" value="<%= value %>">
<% } else if (filter[1].equals("readed")) { %><label><%= app.translate(s, filter[2]) %> <select name="<%= filter[0] %>"><option value=""></option>
<option value="1"<%= value.equals("1") ? " selected" : "" %>>X</option><option value="2"<%= value.equals("2") ? " selected" : "" %>>-</option></select></label>
<% } else { %><label><%= app.translate(s, filter[2]) %> <input name="<%= filter[0] %>" value="<%= value %>"></label>
<% } } %>
<button name="service" value="LIST"><%= app.translate(s, "FIND") %></button>
</form>
<table class="list">
<tr><th><%= app.translate(s, "DATE") %></th><th><%= app.translate(s, "FROM") %></th><th><%= app.translate(s, "TO") %></th>
<th><%= app.translate(s, "SUBJECT") %></th><th><%= app.translate(s, "READED") %></th><th><%= app.translate(s, "OWNER") %></th></tr>
<% PreparedStatement ps = query.getPreparedStatement(s.getConnection("interactionrecords/list_mails"));
   try {
       ResultSet rs = ps.executeQuery();
       while (rs.next()) {
           Timestamp sent = rs.getTimestamp("SENT"); %>
<tr><td><%= sent == null ? app.translate(s, "DRAFT") : new com.lanvinix.util.XDate(sent).toLongString() %></td>
<td><%= Tools.stringToXMLString(rs.getString("SENDER")) %></td><td><%= Tools.stringToXMLString(rs.getString("RECIPIENTS")) %></td>
<td><a href="javascript:<%= command %>(<%= rs.getInt("ID") %>)"><%= rs.getString("SUBJECT").isEmpty() ? "#" + rs.getInt("ID") : Tools.stringToXMLString(rs.getString("SUBJECT")) %></a></td>
<td><%= Tools.booleanToX(rs.getBoolean("READED")) %></td><td><%= Tools.stringToXMLString(rs.getString("OWNER")) %></td></tr>
<%     }
       rs.close();
   } finally {
       s.returnConnection("interactionrecords/list_mails", ps);
   } %>
</table>
