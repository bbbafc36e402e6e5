<%@ page contentType="text/html; charset=UTF-8" %>
<script>
// The scripts of an e-mail's window: its form (mail.jsp) posts each list of addresses (to, cc,
// bcc; separated by ";" or ",") as hex-encoded addresses joined by ";" (toarray, ccarray, bccarray).
var MAIL_URL = 'ftrack?action=MailController&service=';

function postEmail(service, then) {
    var form = document.forms.mail;
    ['to', 'cc', 'bcc'].forEach(function (field) {
        form[field + 'array'].value = form[field].value.split(/[;,]/).map(function (address) { return address.trim(); })
            .filter(function (address) { return address; }).map(hex).join(';');
    });
    form.action = MAIL_URL + service;
    submitForm(form, function (answer) {
        if (!answer.result) {
            error(answer.error.code, answer.error.description);
        } else {
            then(answer);
        }
    });
}

function saveEmail() {
    postEmail('SAVE', function (answer) {
        document.forms.mail.irid.value = answer.id;
        refreshWindow('');
    });
}

// Saves it (a new one gets its sender and partner then), then sends it.
function sendEmail() {
    postEmail('SAVE', function (answer) {
        document.forms.mail.irid.value = answer.id;
        postEmail('SEND', function () {
            refreshWindow('');
            closeWindow(window.name);
        });
    });
}

function deleteEmail(id) {
    if (confirm('DELETE?')) {
        fetch(MAIL_URL + 'DELETE&irid=' + id).then(function (response) { return response.json(); }).then(function (answer) {
            if (answer.result) {
                refreshWindow('');
                closeWindow(window.name);
            } else {
                error(answer.error.code, answer.error.description);
            }
        });
    }
}
</script>
