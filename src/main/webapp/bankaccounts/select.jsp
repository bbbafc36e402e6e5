<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.crm.BankAccount.BankAccount,com.lanvinix.crm.BusinessPartner.BusinessPartner,java.net.URLEncoder,java.util.Vector" %><%
    // The accounts of the partner bp; choosing one hands it back (step 1) for the field label.
    Vector accounts = ((BusinessPartner) request.getAttribute("bp")).getBankAccounts();
    String label = URLEncoder.encode((String) request.getAttribute("label"), "UTF-8");
%>
<table class="list">
<tr><th><%= app.translate(s, "BANK_NAME") %></th><th><%= app.translate(s, "BANK_ACCOUNT") %></th><th><%= app.translate(s, "IBAN") %></th></tr>
<% for (int i = 0; i < accounts.size(); i++) {
    BankAccount ac = (BankAccount) accounts.elementAt(i); %>
<tr><td><a href="ftrack?action=BankAccountController&amp;service=SELECT&amp;step=1&amp;acid=<%= ac.getId() %>&amp;label=<%= label %>"><%= Tools.stringToXMLString(ac.getBankName()) %></a></td>
<td><%= Tools.stringToXMLString(ac.getAccount()) %></td><td><%= Tools.stringToXMLString(ac.getIban()) %></td></tr>
<% } %>
</table>
