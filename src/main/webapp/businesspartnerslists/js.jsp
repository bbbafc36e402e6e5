<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.crm.BusinessPartner.BusinessPartnersList" %><%
    // The functions of a list's window (pageconfiguration.jsp); the contacts manager calls
    // loadContacts when it adds contacts.
    int liid = ((BusinessPartnersList) request.getAttribute("l")).getId();
%>
<script>
var LIST_URL = 'ftrack?action=BusinessPartnersListController&liid=<%= liid %>&service=';

function saveList() {
    submitForm(document.forms.list, function (answer) {
        if (answer.result) {
            ok('<%= app.translate(s, "SAVE") %>', '<%= app.translate(s, "MSG_INFORMATION_SAVED_OK") %>');
        } else {
            error('<%= app.translate(s, "ERROR") %>', answer.error.description);
        }
    });
}

function deleteList() {
    if (confirm('<%= app.translate(s, "DELETE") %>?')) {
        location.href = LIST_URL + 'DELETE';
    }
}

function loadContacts() {
    fillTable(document.getElementById('contacts'), LIST_URL + 'LIST_CONTACTS', ['contact', 'email', 'phone', 'robinson'], null, true);
}

function loadMailings() {
    fillTable(document.getElementById('mailings'), LIST_URL + 'LIST_MAILINGS', ['code', 'state', 'sumary', 'subject', 'owner', 'sent']);
}

function removeContacts() {
    fetch(LIST_URL + 'REMOVE_CONTACTS&ids=' + encodeURIComponent(checkedIds(document.getElementById('contacts')))).then(loadContacts);
}
</script>
