<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ include file="options.jspf" %><%@ page import="com.lanvinix.crm.ServiceRequest.ServiceRequest" %><%
    // The scripts of a service request's window (pageconfiguration.jsp). The rows of the work plan
    // and of the materials are posted, each as hex of its fields joined by ';', in the order of plan
    // and materials; the work plan changes only while the request waits.
    ServiceRequest sr = (ServiceRequest) request.getAttribute("sr");
%>
<script>
var url = 'ftrack?action=ServiceRequestController&srid=<%= sr.getId() %>&service=';
var waiting = <%= sr.getWorkFlowItem().isWaiting() %>;
var units = "<%= Tools.stringToJSONString(options(app, s, 29, 0)) %>";
var plan = [['order', 'number'], ['millestone', 'checkbox'], ['sumary', 'text'], ['description', 'text'], ['scheduledDuration', 'number'],
    ['requestTimeConsumed', 'checkbox']];
var materials = [['id', 'hidden'], ['productId', 'number'], ['description', 'text'], ['measuringType', 'select'], ['unitsDelivered', 'number'],
    ['unitsToReturn', 'number'], ['unitsReturned', 'number'], ['returnableContainer', 'checkbox'], ['containerReturned', 'checkbox']];

// Adds a row of inputs (fields) with the values of data to the table, and its remove button.
function addRow(table, fields, data) {
    var tr = document.getElementById(table).insertRow();
    fields.forEach(function (field) {
        var input = document.createElement(field[1] == 'select' ? 'select' : 'input');
        if (field[1] == 'select') {
            input.innerHTML = units;
        } else {
            input.type = field[1];
        }
        input.name = field[0];
        input.disabled = table == 'workplan' && !waiting;
        if (field[1] == 'checkbox') {
            input.checked = data[field[0]] === true;
        } else if (data[field[0]] != null) {
            input.value = data[field[0]];
        }
        tr.insertCell().appendChild(input);
    });
    var remove = tr.insertCell().appendChild(document.createElement('button'));
    remove.type = 'button';
    remove.textContent = 'x';
    remove.disabled = table == 'workplan' && !waiting;
    remove.onclick = function () { tr.remove(); };
}

// The rows of the table as the handler reads them; a blank one when there is none.
function rows(table, fields) {
    var data = Array.from(document.getElementById(table).rows).slice(1).map(function (tr) {
        return hex(fields.map(function (field) {
            var input = tr.querySelector('[name=' + field[0] + ']');
            return field[1] == 'checkbox' ? String(input.checked) : input.value;
        }).join(';'));
    });
    return data.length ? data.join(';') : hex(fields.map(function (field) { return field[1] == 'checkbox' ? 'false' : ''; }).join(';'));
}

// Posts the form, with the work plan and the materials, to the service; shows the request again.
function post(service) {
    var form = document.forms.sr;
    form.work_plan_data.value = rows('workplan', plan);
    form.materials_data.value = rows('materials', materials);
    fetch(url + service, { method: 'POST', body: new URLSearchParams(new FormData(form)) }).then(function (response) { return response.json(); })
        .then(function (answer) {
            if (answer.result) {
                refreshWindow('');
                location.href = url + 'EDIT';
            } else {
                error('ERROR', answer.error.description);
            }
        });
}

function save() {
    post('SAVE');
}

function start() {
    post('START');
}

function remove() {
    if (confirm('DELETE?')) {
        fetch(url + 'DELETE').then(function (response) { return response.json(); }).then(function (answer) {
            if (answer.result) {
                refreshWindow('');
                window.close();
            } else {
                error('ERROR', answer.error.description);
            }
        });
    }
}

window.addEventListener('load', function () {
    [['CRUD_LIST_WORK_PLAN', 'workplan', plan], ['CRUD_LIST_MATERIALS', 'materials', materials]].forEach(function (list) {
        fetch(url + list[0]).then(function (response) { return response.json(); }).then(function (answer) {
            answer.rows.forEach(function (row) { addRow(list[1], list[2], row); });
        });
    });
    fillTable(document.getElementById('workorders'), url + 'LIST_WOS', ['order', 'code', 'name', 'user', 'scheduledStart', 'scheduledEnd',
        'actualStart', 'actualEnd', 'state']);
});
</script>
