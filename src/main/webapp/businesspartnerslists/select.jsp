<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%
    // Choosing a list for the field label of the page that opened this window (SELECT_LIST): the
    // summary typed there is the first filter, and the list chosen goes back through step 2.
    String service = "SELECT_LIST";
    String owner = null;
%>
<%@ include file="lists.jspf" %>
<script>
function sendBack(id) {
    location.href = 'ftrack?action=BusinessPartnersListController&service=SELECT_LIST&step=2&liid=' + id + '&label='
        + encodeURIComponent(document.forms.filters.label.value);
}
</script>
