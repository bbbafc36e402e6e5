<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.crm.BankAccount.BankAccount,com.lanvinix.crm.BusinessPartner.BusinessPartner,java.util.Vector" %><%
    // The accounts of the partner bp, each opening in the BANK_ACCOUNT window.
    Vector accounts = ((BusinessPartner) request.getAttribute("bp")).getBankAccounts();
%>
<table class="list">
<tr><th><%= app.translate(s, "BANK_NAME") %></th><th><%= app.translate(s, "BANK_ACCOUNT") %></th><th><%= app.translate(s, "ACCOUNT_HOLDER") %></th><th><%= app.translate(s, "IBAN") %></th><th><%= app.translate(s, "SWIFT") %></th><th><%= app.translate(s, "ACTIVE") %></th></tr>
<% for (int i = 0; i < accounts.size(); i++) {
    BankAccount ac = (BankAccount) accounts.elementAt(i); %>
<tr><td><a href="ftrack?action=BankAccountController&amp;service=EDIT&amp;acid=<%= ac.getId() %>" target="BANK_ACCOUNT"><%= Tools.stringToXMLString(ac.getBankName()) %></a></td>
<td><%= Tools.stringToXMLString(ac.getAccount()) %></td><td><%= Tools.stringToXMLString(ac.getHolder()) %></td><td><%= Tools.stringToXMLString(ac.getIban()) %></td><td><%= Tools.stringToXMLString(ac.getSwift()) %></td><td><%= ac.isActive() ? "&#10003;" : "" %></td></tr>
<% } %>
</table>
