<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%
    // Choosing a supplied product for the field label of the page that opened this window, first
    // found by the name typed there (q); the one chosen goes back through step 2.
    String service = "SELECT";
%>
<input type="hidden" id="label" value="<%= Tools.stringToXMLString((String) request.getAttribute("label")) %>">
<%@ include file="filters.jspf" %>
<script>
function sendBack(id) {
    location.href = 'ftrack?action=SuppliedProductController&service=SELECT&step=2&spid=' + id + '&label='
        + encodeURIComponent(document.getElementById('label').value);
}
</script>
