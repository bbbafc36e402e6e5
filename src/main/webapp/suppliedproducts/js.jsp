<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.crm.Product.SuppliedProduct" %>
<script>
// The services of the supplied product of the window (pageconfiguration.jsp).
var URL = 'ftrack?action=SuppliedProductController&spid=<%= ((SuppliedProduct) request.getAttribute("sp")).getId() %>&service=';

// Posts the form to the service; then(answer) when it went right.
function post(service, then) {
    document.forms.sp.action = URL + service;
    submitForm(document.forms.sp, function (answer) {
        if (answer.result) {
            refreshWindow('SUPPLIED_PRODUCTS');
            then(answer);
        } else {
            error(answer.error.code, answer.error.description);
        }
    });
}

function save() {
    post('SAVE', function () { location.reload(); });
}

function duplicate() {
    post('DUPLICATE', function (answer) { editSuppliedProduct(answer.object.id); });
}

function remove() {
    if (confirm('DELETE?')) {
        post('DELETE', function () { window.close(); });
    }
}
</script>
