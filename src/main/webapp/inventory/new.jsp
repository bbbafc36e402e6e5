<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %>
<%-- A new inventory of a store: NEXT (save()) posts it to step 1 and opens it. --%>
<form name="inventory" method="post" action="ftrack?action=InventoryController&amp;service=NEW&amp;step=1">
<label><%= app.translate(s, "STORE") %> <input type="number" name="store" value="0"></label>
</form>
<script>
function save() {
    submitForm(document.forms.inventory, function (answer) {
        if (answer.result) {
            editInventory(answer.object.id);
            refreshContents();
            window.close();
        } else {
            error(answer.error.code, answer.error.description);
        }
    });
}
</script>
