<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%
    // The inventories (LIST), found by store, in the table that step 1 fills; a click on a row calls
    // the request's command with its id. The window is named INVENTORIES, which an inventory's
    // window refreshes when it changes.
    String[] columns = { "id", "store", "started", "finished" };
%>
<script>window.name = 'INVENTORIES';</script>
<div class="toolbar">
<button type="button" onclick="openWindow('NEW_INVENTORY', 'ftrack?action=InventoryController&service=NEW')"><%= app.translate(s, "NEW") %></button>
</div>
<form name="filters" onsubmit="findInventories(); return false;">
<label><%= app.translate(s, "STORE") %> <input name="ff-s-store"></label>
<button type="submit"><%= app.translate(s, "FIND") %></button>
</form>
<table class="list" id="inventories">
<tr><% for (String column : columns) { %><th><%= app.translate(s, column.toUpperCase()) %></th><% } %></tr>
</table>
<script>
function findInventories() {
    fillTable(document.getElementById('inventories'), 'ftrack?action=InventoryController&service=LIST&step=1&'
        + new URLSearchParams(new FormData(document.forms.filters)), ['<%= String.join("','", columns) %>'], '<%= request.getAttribute("command") %>');
}
findInventories();
</script>
