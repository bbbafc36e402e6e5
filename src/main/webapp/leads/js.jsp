<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.crm.Lead.Lead" %><%
    // The scripts of a lead's window (pageconfiguration.jsp).
    Lead lead = (Lead) request.getAttribute("lead");
%>
<script>
var url = 'ftrack?action=LeadController&leid=<%= lead.getId() %>&service=';

function save() {
    submitForm(document.forms.lead, function (answer) {
        if (answer.result) {
            refreshWindow('');
            location.href = url + 'EDIT';
        } else {
            error('ERROR', answer.error.description);
        }
    });
}

function remove() {
    if (confirm('DELETE?')) {
        location.href = url + 'DELETE';
    }
}

// Posts the form with the change of state: the answer shows the lead again.
function changeState(service) {
    document.forms.lead.action = 'ftrack?action=LeadController&service=' + service;
    document.forms.lead.submit();
}

function printLead() {
    window.open(url + 'PRINT');
}
</script>
