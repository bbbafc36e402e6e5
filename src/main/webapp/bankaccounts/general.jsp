<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.crm.BankAccount.BankAccount" %><%
    // The fields of the bank account ac, posted to SAVE by save().
    BankAccount ac = (BankAccount) request.getAttribute("ac");
%>
<form name="form" method="post" action="ftrack?action=BankAccountController&amp;service=SAVE">
<input type="hidden" name="acid" value="<%= ac.getId() %>">
<input type="hidden" name="bpid" value="<%= ac.getBusinessPartnerId() %>">
<label><input type="checkbox" name="active" value="true"<%= ac.isActive() ? " checked" : "" %>> <%= app.translate(s, "ACTIVE") %></label>
<label><%= app.translate(s, "BANK_NAME") %> <input name="bankname" value="<%= Tools.stringToXMLString(ac.getBankName()) %>"></label>
<label><%= app.translate(s, "BANK_ACCOUNT") %> <input name="bankaccount" value="<%= Tools.stringToXMLString(ac.getAccount()) %>"></label>
<label><%= app.translate(s, "ACCOUNT_HOLDER") %> <input name="accountholder" value="<%= Tools.stringToXMLString(ac.getHolder()) %>"></label>
<label><%= app.translate(s, "COUNTRY") %> <input name="country" value="<%= Tools.stringToXMLString(ac.getCountry()) %>"></label>
<label><%= app.translate(s, "IBAN") %> <input name="iban" value="<%= Tools.stringToXMLString(ac.getIban()) %>"></label>
<label><%= app.translate(s, "SWIFT") %> <input name="swift" value="<%= Tools.stringToXMLString(ac.getSwift()) %>"></label>
</form>
