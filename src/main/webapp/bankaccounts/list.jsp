<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%
    // The accounts of the partner bpid: a new one opens the BANK_ACCOUNT window, and the list
    // (step 1) is the frame BANK_ACCOUNTS, which that window refreshes when it saves or deletes.
    String bpid = (String) request.getAttribute("bpid");
%>
<div class="toolbar"><a href="ftrack?action=BankAccountController&amp;service=NEW&amp;bpid=<%= bpid %>" target="BANK_ACCOUNT"><%= app.translate(s, "NEW") %></a></div>
<iframe name="BANK_ACCOUNTS" src="ftrack?action=BankAccountController&amp;service=LIST&amp;step=1&amp;bpid=<%= bpid %>" width="100%" height="400"></iframe>
