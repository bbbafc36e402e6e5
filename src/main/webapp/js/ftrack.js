// The functions that the pages, the scripts that the handlers send and the tags' output call.

// Set when a form field changes.
var dirtyFlag = false;

// The UTF-8 bytes of a text as hex digits, as Tools.hexStringToString reads them.
function hex(text) {
    return Array.from(new TextEncoder().encode(text), function (b) { return ('0' + b.toString(16)).slice(-2); }).join('');
}

// Sends the log-in form to Check, which answers with the desktop or the log-in error.
function logIn(form) {
    location.href = 'ftrack?action=Check&a=' + hex(form.login.value) + '&b=' + hex(form.password.value)
        + '&c=' + hex(form.company ? form.company.value : '') + '&d=' + hex('0') + '&e=' + hex(String(form.remember.checked));
}

// Each object opens in a browser window of its own, named by an id such as LEAD12.
function openWindow(id, url) {
    window.open(url, id);
}

// Closes the window of that id: the one running the script, or one that it opened.
function closeWindow(id) {
    var w = window.name == id ? window : window.open('', id);
    // A selection window hands what was chosen (object_value) to the page that opened it.
    if (w.object_value && w.opener && w.opener.objectSelected) {
        w.opener.objectSelected(w.object_value);
    }
    w.close();
}

// Reloads the window of that id, or the window that opened this one when the id is empty.
function refreshWindow(id) {
    var w = id ? window.open('', id) : window.opener;
    if (w && w.location.href == 'about:blank') {
        w.close();
    } else if (w) {
        w.location.reload();
    }
}

function refreshContents() {
    refreshWindow('');
}

function getServerChanges() {
    refreshWindow('');
}

function error(title, message) {
    alert(title + '\n' + message);
}

// Posts a form in the background and hands the JSON answer to then(answer).
function submitForm(form, then) {
    fetch(form.action, { method: 'POST', body: new URLSearchParams(new FormData(form)) })
        .then(function (response) { return response.json(); }).then(then);
}

// The wizards' NEXT or SAVE button: sends the page's first form.
function save() {
    document.forms[0].submit();
}

function ok(title, message) {
    alert(title + '\n' + message);
}

// Deletes the bank account of the wizard's form.
function deleteBankAccount() {
    if (confirm('DELETE?')) {
        location.href = 'ftrack?action=BankAccountController&service=DELETE&acid=' + document.forms[0].acid.value;
    }
}

function editBusinessPartner(id) {
    openWindow('BP' + id, 'ftrack?action=BusinessPartnerController&service=EDIT&bpid=' + id);
}

function editTask(id) {
    openWindow('TASK' + id, 'ftrack?action=TaskController&service=EDIT&taid=' + id);
}

function editCalendar(id) {
    openWindow('CALENDAR' + id, 'ftrack?action=CalendarController&service=EDIT&caid=' + id);
}

function editProductionRoute(id) {
    openWindow('ROUTE' + id, 'ftrack?action=ProductionRouteController&service=EDIT&roid=' + id);
}

// Fills the table, below its first row, with the rows of a JSON list answer from the url
// ({"total":n,"rows":[...]}): the fields named of each row, after a check box holding the row's id
// when check is set; a click on a row calls the function named command with its id, if one is named.
function fillTable(table, url, fields, command, check) {
    fetch(url).then(function (response) { return response.json(); }).then(function (answer) {
        while (table.rows.length > 1) {
            table.deleteRow(1);
        }
        answer.rows.forEach(function (row) {
            var tr = table.insertRow();
            if (check) {
                var box = tr.insertCell().appendChild(document.createElement('input'));
                box.type = 'checkbox';
                box.value = row.id;
            }
            if (command) {
                tr.className = 'link';
                tr.onclick = function () { window[command](row.id); };
            }
            fields.forEach(function (field) {
                var value = row[field];
                tr.insertCell().textContent = value === true ? '\u2713' : value === false || value == null ? '' : value;
            });
        });
    });
}

// The ids of the rows checked in the table, joined by ';'.
function checkedIds(table) {
    return Array.from(table.querySelectorAll('input:checked'), function (box) { return box.value; }).join(';');
}

// Opens the list of contacts of that id in its window.
function editBusinessPartnersList(id) {
    openWindow('BPL' + id, 'ftrack?action=BusinessPartnersListController&service=EDIT&liid=' + id);
}

// Lets the user choose a list, first found by the summary typed, for the SelectBusinessPartnersList
// field label: its hidden field gets the list's id and its text field the summary.
function selectBusinessPartnersList(label, text) {
    window.objectSelected = function (list) {
        document.getElementById(label).value = list.id;
        document.getElementById('t' + label).value = list.sumary;
        dirtyFlag = true;
    };
    openWindow('SELECT_LIST', 'ftrack?action=BusinessPartnersListController&service=SELECT_LIST&label=' + encodeURIComponent(label)
        + '&sumary=' + encodeURIComponent(text));
}

function editLead(id) {
    openWindow('LEAD' + id, 'ftrack?action=LeadController&service=EDIT&leid=' + id);
}

function editSalesOpportunity(id) {
    openWindow('SALES_OPPORTUNITY' + id, 'ftrack?action=SalesOpportunityController&service=EDIT&soid=' + id);
}

function editBanner(id) {
    openWindow('BANNER' + id, 'ftrack?action=BannerController&service=EDIT&baid=' + id);
}

function editSuppliedProduct(id) {
    openWindow('SUPPLIED_PRODUCT' + id, 'ftrack?action=SuppliedProductController&service=EDIT&spid=' + id);
}

function editServiceRequest(id) {
    openWindow('SERVICE_REQUEST' + id, 'ftrack?action=ServiceRequestController&service=EDIT&srid=' + id);
}

function editInventory(id) {
    openWindow('INVENTORY' + id, 'ftrack?action=InventoryController&service=EDIT&inid=' + id);
}

function editEmail(id) {
    openWindow('IR' + id, 'ftrack?action=MailController&service=EDIT&irid=' + id);
}

// The date tags' boxes show and post dates as XDate writes and reads them: yyyy-MM-dd, and
// yyyy-MM-dd HH:mm:ss in the datetimebox, which formats its date part with these. A text that is no
// such date gives today, as EasyUI's own parser does.
if (window.jQuery && jQuery.fn.datebox) {
    jQuery.fn.datebox.defaults.formatter = function (date) {
        return date.getFullYear() + '-' + ('0' + (date.getMonth() + 1)).slice(-2) + '-' + ('0' + date.getDate()).slice(-2);
    };
    jQuery.fn.datebox.defaults.parser = function (text) {
        var parts = /^(\d{4})-(\d{2})-(\d{2})/.exec(text || '');
        return parts ? new Date(parts[1], parts[2] - 1, parts[3]) : new Date();
    };
}
