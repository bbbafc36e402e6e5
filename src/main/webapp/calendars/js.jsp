<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.calendar.Day" %>
<script>
// The names of the days of the week, 1 (Monday) to 7.
var dayNames = [<% for (int i = 1; i <= 7; i++) { %>'<%= Tools.stringToHtmlString(app.translate(s, new Day().getDayOfTheWeekName(i))) %>',<% } %>];

// Adds a row of working hours to the table: its day, work shift, start and end ("HH:MM").
function addHours(row) {
    var tr = document.getElementById('hours').insertRow(-1);
    var options = dayNames.map(function (name, i) {
        return '<option value="' + (i + 1) + '"' + (i + 1 == row.dayOfTheWeek ? ' selected' : '') + '>' + name + '</option>';
    });
    tr.insertCell(-1).innerHTML = '<select>' + options.join('') + '</select>';
    tr.insertCell(-1).innerHTML = '<input size="2" value="' + row.workShift + '">';
    tr.insertCell(-1).innerHTML = '<input type="time" value="' + row.startTime + '">';
    tr.insertCell(-1).innerHTML = '<input type="time" value="' + row.endTime + '">';
    tr.insertCell(-1).innerHTML = '<button type="button" onclick="this.closest(\'tr\').remove()">&times;</button>';
}

window.addEventListener('load', function () {
    fetch('ftrack?action=CalendarController&service=CRUD_LIST_WORKING_DAYS&caid=' + document.getElementById('calendar').caid.value)
        .then(function (answer) { return answer.json(); })
        .then(function (data) { data.rows.forEach(addHours); });
});

// Posts the service's form and, when it succeeds, refreshes the list (and closes on a delete).
function send(service, form) {
    fetch('ftrack?action=CalendarController&service=' + service, { method: 'POST', body: new URLSearchParams(form) })
        .then(function (answer) { return answer.json(); })
        .then(function (answer) {
            if (!answer.result) {
                error(answer.error.code, answer.error.longMessage);
            } else {
                refreshContents();
                if (service == 'DELETE') {
                    window.close();
                }
            }
        });
}

// Saves the fields and every row of working hours, each as a hex-encoded fragment, ';' between them.
function save() {
    var form = document.getElementById('calendar');
    var slots = Array.from(document.getElementById('hours').rows, function (tr) {
        var f = tr.querySelectorAll('select, input');
        return hex('<day=' + f[0].value + '/><work-shift=' + f[1].value + '/><start-time=' + f[2].value + '/><end-time=' + f[3].value + '/>');
    });
    form.cruddata.value = slots.join(';');
    send('SAVE', new FormData(form));
}

function deleteCalendar() {
    if (confirm('<%= Tools.stringToHtmlString(app.translate(s, "DELETE")) %>?')) {
        send('DELETE', { caid: document.getElementById('calendar').caid.value });
    }
}
</script>
