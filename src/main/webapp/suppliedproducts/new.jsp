<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ include file="fields.jspf" %>
<%-- A new supplied product, of the supplier bpid and the product prid when given: SAVE (save()) posts it to step 1 and opens it. --%>
<form name="sp" method="post" action="ftrack?action=SuppliedProductController&amp;service=NEW&amp;step=1">
<%= owner(s) %>
<%= field("code", "", app.translate(s, "CODE")) %>
<%= number("supplier", request.getAttribute("bpid"), app.translate(s, "SUPPLIER")) %>
<%= number("product", request.getAttribute("prid"), app.translate(s, "PRODUCT")) %>
<%= number("territory", 0, app.translate(s, "TERRITORY")) %>
<%= number("price", 0, app.translate(s, "PRICE")) %>
</form>
<script>
function save() {
    submitForm(document.forms.sp, function (answer) {
        if (answer.result) {
            editSuppliedProduct(answer.object.id);
            refreshContents();
            window.close();
        } else {
            error(answer.error.code, answer.error.description);
        }
    });
}
</script>
