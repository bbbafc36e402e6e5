<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %>
<script>
var URL = 'ftrack?action=ProductionRouteController&service=';

// The editable columns of a step: the tag that CRUD_SAVE_DETAIL reads and the field of CRUD_LIST_DETAILS
// (times as "HH:MM", the hours may pass 24).
var columns = [['order', 'order'], ['work-center', 'workCenterId'], ['description', 'description'], ['cycles', 'cycles'],
    ['run-time', 'runTime'], ['time-before', 'timeBefore'], ['time-after', 'timeAfter'], ['transit-time', 'transitTime'],
    ['scrap-quantity', 'scrapQuantity'], ['scrap-percentage', 'scrapPercentage'], ['cost-per-cycle', 'costPerCycle'],
    ['cost-per-hour', 'costPerHour'], ['efficiency', 'efficiency'], ['concurrent-capacity', 'concurrenceCapacity']];

// The work centers to choose from.
var workCenters = [];

function post(service, fields) {
    return fetch(URL + service, { method: 'POST', body: new URLSearchParams(fields) })
        .then(function (answer) { return answer.json(); })
        .then(function (answer) {
            if (answer.result === false) {
                error(answer.error.code, answer.error.longMessage);
            }
            return answer;
        });
}

function escapeXML(text) {
    return String(text).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
}

function escapeHTML(text) {
    return escapeXML(text).replace(/"/g, '&quot;');
}

function routeId() {
    return document.getElementById('route').roid.value;
}

// Adds a row for a step of the route: an input for each column, its routing link code and its
// instructions (kept as they are), and a button that deletes it.
function addRow(row) {
    var tr = document.getElementById('details').insertRow(-1);
    tr.dataset.id = row.id;
    tr.dataset.routingLinkCode = row.routingLinkCode;
    tr.dataset.instructions = row.instructions;
    columns.forEach(function (column) {
        var value = row[column[1]];
        if (column[0] == 'work-center') {
            var centers = workCenters.some(function (center) { return center.id == value; }) || value == 0 ? workCenters
                : workCenters.concat([{ id: value, fullName: row.workCenterCode + ' ' + row.workCenterName }]);
            tr.insertCell(-1).innerHTML = '<select><option value="0"></option>' + centers.map(function (center) {
                return '<option value="' + center.id + '"' + (center.id == value ? ' selected' : '') + '>' + escapeHTML(center.fullName) + '</option>';
            }).join('') + '</select>';
        } else {
            tr.insertCell(-1).innerHTML = '<input size="' + (column[0] == 'description' ? 20 : 5) + '" value="' + escapeHTML(value) + '">';
        }
    });
    tr.insertCell(-1).textContent = row.routingLinkCodeName;
    tr.insertCell(-1).textContent = row.instructionsName;
    tr.insertCell(-1).innerHTML = '<button type="button" onclick="deleteDetail(' + row.id + ')">&times;</button>';
}

// Shows the steps of the route in their order.
function loadDetails() {
    fetch(URL + 'CRUD_LIST_DETAILS&roid=' + routeId())
        .then(function (answer) { return answer.json(); })
        .then(function (data) {
            document.getElementById('details').innerHTML = '';
            data.rows.forEach(addRow);
        });
}

window.addEventListener('load', function () {
    fetch('ftrack?action=WorkCenterController&service=AUTOCOMPLETE&q=')
        .then(function (answer) { return answer.json(); })
        .then(function (data) { workCenters = data.rows; loadDetails(); });
});

function addDetail() {
    post('CRUD_ADD_DETAIL', { roid: routeId() }).then(loadDetails);
}

function deleteDetail(id) {
    post('CRUD_DELETE_DETAIL', { deid: id }).then(loadDetails);
}

// Posts a step as the hex-encoded XML document that CRUD_SAVE_DETAIL reads.
function saveDetail(tr) {
    var inputs = tr.querySelectorAll('select, input');
    var xml = '<id>' + tr.dataset.id + '</id><routing-link-code>' + tr.dataset.routingLinkCode + '</routing-link-code><instructions>'
        + tr.dataset.instructions + '</instructions>';
    columns.forEach(function (column, i) {
        xml += '<' + column[0] + '>' + escapeXML(inputs[i].value) + '</' + column[0] + '>';
    });
    return post('CRUD_SAVE_DETAIL', { data: hex(xml) });
}

// Saves the route's fields, then each of its steps, and shows the steps again in their new order.
function save() {
    post('SAVE', new FormData(document.getElementById('route'))).then(function (answer) {
        if (answer.result) {
            Promise.all(Array.from(document.getElementById('details').rows, saveDetail)).then(function () {
                refreshContents();
                loadDetails();
            });
        }
    });
}

function deleteProductionRoute() {
    if (confirm('<%= Tools.stringToHtmlString(app.translate(s, "DELETE")) %>?')) {
        post('DELETE', { roid: routeId() }).then(function (answer) {
            if (answer.result) {
                refreshContents();
                window.close();
            }
        });
    }
}
</script>
