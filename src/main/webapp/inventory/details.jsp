<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%
    // The counted lines of the inventory inid (LIST_DETAILS), found by location and product, in the
    // table that step 1 fills. When the request names a delete URL (root only), a click on a line
    // deletes it.
    String delete = (String) request.getAttribute("delete");
    String[] columns = { "location", "product", "units" };
%>
<form name="filters" onsubmit="findDetails(); return false;">
<% for (String filter : new String[] { "location", "product" }) { %>
<label><%= app.translate(s, filter.toUpperCase()) %> <input name="ff-s-<%= filter %>"></label>
<% } %>
<button type="submit"><%= app.translate(s, "FIND") %></button>
</form>
<table class="list" id="details">
<tr><% for (String column : columns) { %><th><%= app.translate(s, column.toUpperCase()) %></th><% } %></tr>
</table>
<script>
function findDetails() {
    fillTable(document.getElementById('details'), 'ftrack?action=InventoryController&service=LIST_DETAILS&step=1&inid=<%= request.getAttribute("inid") %>&'
        + new URLSearchParams(new FormData(document.forms.filters)), ['<%= String.join("','", columns) %>'], <%= delete == null ? "''" : "'deleteDetail'" %>);
}
function deleteDetail(id) {
    if (confirm('DELETE?')) {
        fetch('<%= Tools.chkNull(delete) %>' + id, { method: 'POST' }).then(findDetails);
    }
}
findDetails();
</script>
