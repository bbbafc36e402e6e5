<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.crm.Store.Inventory" %>
<script>
// The services of the inventory of the window (pageconfiguration.jsp).
var URL = 'ftrack?action=InventoryController&inid=<%= ((Inventory) request.getAttribute("inv")).getId() %>&service=';

// Posts to the service; then() when it went right.
function post(service, then) {
    fetch(URL + service, { method: 'POST' }).then(function (response) { return response.json(); }).then(function (answer) {
        if (answer.result) {
            refreshWindow('INVENTORIES');
            then();
        } else {
            error(answer.error.code, answer.error.description);
        }
    });
}

function save() {
    post('SAVE', function () { location.reload(); });
}

function finish() {
    post('FINISH', function () { location.reload(); });
}

function remove() {
    if (confirm('DELETE?')) {
        post('DELETE', function () { window.close(); });
    }
}
</script>
