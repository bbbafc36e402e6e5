<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.crm.InteractionRecord.Mail,com.lanvinix.crm.ObjectTypes" %><%
    // An e-mail being written (mail), for the partner bpid, or the object obid of the kind otid
    // that it was written from: a purchase order goes as poid, the name SAVE reads.
    Mail mail = (Mail) request.getAttribute("mail");
    String obid = (String) request.getAttribute("obid");
    String otid = (String) request.getAttribute("otid");
    String[][] addresses = { { "to", "TO", mail.getTo() }, { "cc", "CC", mail.getCc() }, { "bcc", "BCC", mail.getBcc() } };
%><jsp:include page="js.jsp"/>
<div class="toolbar">
<button type="button" onclick="saveEmail()"><%= app.translate(s, "SAVE") %></button>
<button type="button" onclick="sendEmail()"><%= app.translate(s, "SEND") %></button>
<% if (!mail.isNew()) { %><button type="button" onclick="deleteEmail(<%= mail.getId() %>)"><%= app.translate(s, "DELETE") %></button><% } %>
</div>
<form name="mail" method="post" action="ftrack?action=MailController&amp;service=SAVE">
<input type="hidden" name="irid" value="<%= mail.getId() %>">
<input type="hidden" name="bpid" value="<%= request.getAttribute("bpid") %>">
<input type="hidden" name="obid" value="<%= obid %>">
<input type="hidden" name="otid" value="<%= otid %>">
<input type="hidden" name="poid" value="<%= otid.equals(Integer.toString(ObjectTypes.PURCHASE_ORDER)) ? obid : "0" %>">
<% for (String[] address : addresses) { %><input type="hidden" name="<%= address[0] %>array">
<label><%= app.translate(s, address[1]) %> <input name="<%= address[0] %>" value="<%= Tools.stringToXMLString(address[2]) %>"></label>
<% } %><label><%= app.translate(s, "SUBJECT") %> <input name="subject" value="<%= Tools.stringToXMLString(mail.getSumary()) %>"></label>
<label><input type="checkbox" name="rrr" value="true"<%= mail.isRequestReadReceipt() ? " checked" : "" %>> <%= app.translate(s, "REQUEST_READ_RECEIPT") %></label>
<textarea name="body_text" rows="20" cols="80"><%= Tools.stringToXMLString(mail.getBody()) %></textarea>
</form>
