<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.crm.ServiceRequest.ServiceRequest,com.lanvinix.crm.ServiceRequest.ServiceRequests,com.lanvinix.crm.WorkOrder.WorkOrder,com.lanvinix.crm.WorkOrder.WorkOrders" %><%
    // Where each service request not done yet (srs) stands: its state and user, and those of its
    // work orders, with their times.
    ServiceRequests srs = (ServiceRequests) request.getAttribute("srs");
%>
<h1><%= app.translate(s, "TRACKING") %></h1>
<table class="list">
<tr><th><%= app.translate(s, "CODE") %></th><th><%= app.translate(s, "NAME") %></th><th><%= app.translate(s, "OWNER") %></th>
<th><%= app.translate(s, "START") %></th><th><%= app.translate(s, "END") %></th><th><%= app.translate(s, "ACTUAL_START") %></th>
<th><%= app.translate(s, "ACTUAL_END") %></th><th><%= app.translate(s, "STATE") %></th></tr>
<% for (int i = 0; i < srs.getCount(); i++) {
    ServiceRequest sr = srs.getItem(i);
    WorkOrders workOrders = sr.getWorkOrders(); %>
<tr><th><a href="javascript:editServiceRequest(<%= sr.getId() %>)"><%= Tools.stringToXMLString(sr.getCode()) %></a></th>
<th><%= Tools.stringToXMLString(sr.getSumary()) %></th><th><%= Tools.stringToXMLString(sr.getWorkFlowItem().getAssignedToUser().getFullName()) %></th>
<th><%= sr.getScheduledDate().toLongString() %></th><th></th><th></th><th></th><th><%= app.translate(s, sr.getWorkFlowItem().getState().toString()) %></th></tr>
<%  for (int n = 0; n < workOrders.getCount(); n++) {
        WorkOrder workOrder = workOrders.getItem(n); %>
<tr><td><%= Tools.stringToXMLString(workOrder.getCode()) %></td><td><%= Tools.stringToXMLString(workOrder.getName()) %></td>
<td><%= Tools.stringToXMLString(workOrder.getWorkFlowItem().getAssignedToUser().getFullName()) %></td>
<td><%= workOrder.getScheduledStart().toLongString() %></td><td><%= workOrder.getScheduledEnd().toLongString() %></td>
<td><%= workOrder.getActualStart().toLongString() %></td><td><%= workOrder.getWorkFlowItem().getDone().toLongString() %></td>
<td><%= app.translate(s, workOrder.getWorkFlowItem().getState().toString()) %></td></tr>
<%  }
   } %>
</table>
