<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.crm.Lead.Lead" %><%
    // The activity log of the lead, and its button to add an entry (in the window ACTIVITY_LOG).
    Lead lead = (Lead) request.getAttribute("lead");
%>
<div class="toolbar"><button type="button" onclick="openWindow('ACTIVITY_LOG', 'ftrack?action=LeadController&service=ACTIVITY_LOG&step=1&leid=<%= lead.getId() %>')"><%= app.translate(s, "ADD") %></button></div>
<%@ include file="log.jspf" %>
