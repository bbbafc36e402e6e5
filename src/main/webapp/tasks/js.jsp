<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.crm.Task.Task" %><%
    // The scripts of a task's window (pageconfiguration.jsp).
    Task task = (Task) request.getAttribute("task");
%>
<script>
var taid = <%= task.getId() %>;
var url = 'ftrack?action=TaskController&taid=' + taid + '&service=';

function save() {
    submitForm(document.forms.task, function (answer) {
        if (answer.result) {
            refreshWindow('');
            location.href = url + 'EDIT';
        } else {
            error('ERROR', answer.error.description);
        }
    });
}

// Sets the planned end from the start and the duration in days, and saves.
function changeDuration() {
    fetch(url + 'CHANGE_DURATION', { method: 'POST', body: new URLSearchParams(new FormData(document.forms.task)) })
        .then(function () { location.href = url + 'EDIT'; });
}

function remove() {
    if (confirm('DELETE?')) {
        location.href = url + 'DELETE';
    }
}

function duplicate() {
    location.href = url + 'DUPLICATE';
}

function done() {
    location.href = url + 'DONE';
}

function reopen() {
    location.href = url + 'REOPEN';
}

function editWorker(trid) {
    openWindow('WORKER', url + 'WORKER&trid=' + trid);
}

// Adds a row to the table for each row of the JSON list that the service answers.
function fill(service, table, row) {
    fetch(url + service).then(function (response) { return response.json(); }).then(function (list) {
        list.rows.forEach(function (r) { document.getElementById(table).insertRow().innerHTML = row(r); });
    });
}

function text(value) {
    var span = document.createElement('span');
    span.textContent = value;
    return span.innerHTML;
}

window.addEventListener('load', function () {
    fill('LIST_RESOURCES', 'resources', function (r) {
        return '<td><a href="javascript:editWorker(' + r.id + ')">' + text(r.worker) + '</a></td><td>' + text(r.role) + '</td><td>'
            + r.ocupation + '%</td><td>' + r.cost + '</td><td><a href="' + url + 'REMOVE_WORKER&trid=' + r.id + '" target="proxy">'
            + '<img src="icons/delete-s.gif" alt="<%= app.translate(s, "DELETE") %>"></a></td>';
    });
    fill('LIST_TIME_REPORT_RECORDS', 'timereport', function (r) {
        return '<td>' + r.date + '</td><td>' + text(r.user) + '</td><td>' + text(r.description) + '</td><td>' + r.hours + '</td>';
    });
    // The other tasks of the same project, to choose the parent from.
    fetch('ftrack?action=TaskController&service=AUTOCOMPLETE&q=&prid=<%= task.getProjectId() %>').then(function (response) { return response.json(); })
        .then(function (list) {
            list.rows.forEach(function (t) {
                if (t.id != taid && t.id != <%= task.getParentId() %>) {
                    document.forms.task.parent.add(new Option(t.fullName, t.id));
                }
            });
        });
});
</script>
