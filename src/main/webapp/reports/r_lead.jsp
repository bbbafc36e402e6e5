<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.crm.Lead.Lead" %><%
    // The lead to print: its data, its state and its activity log.
    Lead lead = (Lead) request.getAttribute("lead");
    String[][] rows = { { "CODE", lead.getCode() }, { "SUBJECT", lead.getSubject() }, { "ORGANIZATION", lead.getOrganization() },
        { "EMAIL", lead.getEmail() }, { "PHONE", lead.getPhone() }, { "MOBILE", lead.getMobile() }, { "FAX", lead.getFax() },
        { "STREET", lead.getStreet() }, { "CITY", lead.getCity() }, { "REGION", lead.getRegion() }, { "POSTAL_CODE", lead.getPostalCode() },
        { "STATE", app.translate(s, s.getXRef(97, lead.getStateId()).toString()) }, { "STATUS", s.getXRef(lead.getStatusId()).toString() },
        { "DESCRIPTION", lead.getDescription() } };
%>
<h1><%= Tools.stringToXMLString(lead.getFirstName() + " " + lead.getLastName()) %></h1>
<table class="list">
<% for (String[] row : rows) { %><tr><th><%= app.translate(s, row[0]) %></th><td><%= Tools.stringToXMLString(row[1]) %></td></tr>
<% } %></table>
<h2><%= app.translate(s, "ACTIVITY_LOG") %></h2>
<%@ include file="../leads/log.jspf" %>
