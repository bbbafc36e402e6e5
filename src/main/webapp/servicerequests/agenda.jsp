<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.crm.BusinessPartner.BusinessPartner,com.lanvinix.crm.ServiceRequest.ServiceRequest,com.lanvinix.crm.ServiceRequest.ServiceRequests" %><%
    // The service requests not done yet (srs), by date; a new date moves a request and its work
    // orders until one of them has begun (CHANGE_DATE).
    ServiceRequests srs = (ServiceRequests) request.getAttribute("srs");
%>
<script>
function changeDate(id, date) {
    fetch('ftrack?action=ServiceRequestController&service=CHANGE_DATE&srid=' + id + '&start=' + encodeURIComponent(date))
        .then(function (response) { return response.json(); }).then(function (answer) {
            if (!answer.result) {
                error('ERROR', answer.error.description);
            }
            location.reload();
        });
}
</script>
<h1><%= app.translate(s, "AGENDA") %></h1>
<table class="list">
<tr><th><%= app.translate(s, "SCHEDULED_DATE") %></th><th><%= app.translate(s, "CODE") %></th><th><%= app.translate(s, "SUMARY") %></th>
<th><%= app.translate(s, "BUSINESS_PARTNER") %></th><th><%= app.translate(s, "OWNER") %></th></tr>
<% for (int i = 0; i < srs.getCount(); i++) {
    ServiceRequest sr = srs.getItem(i); %>
<tr><td><input type="datetime-local" value="<%= sr.getScheduledDate().toLongString().replace(' ', 'T') %>" onchange="changeDate(<%= sr.getId() %>, this.value)"></td>
<td><%= Tools.stringToXMLString(sr.getCode()) %></td><td><a href="javascript:editServiceRequest(<%= sr.getId() %>)"><%= Tools.stringToXMLString(sr.getSumary()) %></a></td>
<td><%= Tools.stringToXMLString(new BusinessPartner(s, sr.getBusinessPartnerId()).getLongName()) %></td>
<td><%= Tools.stringToXMLString(sr.getWorkFlowItem().getAssignedToUser().getFullName()) %></td></tr>
<% } %>
</table>
