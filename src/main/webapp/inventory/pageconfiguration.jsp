<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.crm.Store.Inventory" %><%
    // An inventory (inv): its store and dates, the services of js.jsp, and its counted lines
    // (LIST_DETAILS).
    Inventory inv = (Inventory) request.getAttribute("inv");
%>
<div class="toolbar"><% if ((Boolean) request.getAttribute("Edit")) { %>
<button type="button" onclick="save()"><img src="icons/save-s.gif" alt=""> <%= app.translate(s, "SAVE") %></button>
<% if (!inv.isFinished()) { %><button type="button" onclick="finish()"><%= app.translate(s, "FINISH") %></button><% } %>
<button type="button" onclick="remove()"><img src="icons/delete-s.gif" alt=""> <%= app.translate(s, "DELETE") %></button>
<% } %></div>
<p><%= app.translate(s, "STORE") %>: <%= Tools.stringToXMLString(inv.getStore().getFullName()) %> (<%= inv.getStoreId() %>)</p>
<p><%= app.translate(s, "STARTED") %>: <%= inv.getStarted() %> &middot; <%= app.translate(s, "FINISHED") %>: <%= inv.getFinished() %></p>
<iframe src="ftrack?action=InventoryController&amp;service=LIST_DETAILS&amp;inid=<%= inv.getId() %>" style="width:100%;height:400px;border:0"></iframe>
