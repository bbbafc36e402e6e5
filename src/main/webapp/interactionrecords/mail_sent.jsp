<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.crm.InteractionRecord.Mail" %><%
    // An e-mail already sent (mail): read only; its text (HTML) in the frame.
    Mail mail = (Mail) request.getAttribute("mail");
    String[][] fields = { { "SENT", mail.getSent().toLongString() }, { "FROM", mail.getFrom() }, { "TO", mail.getTo() },
        { "CC", mail.getCc() }, { "BCC", mail.getBcc() }, { "SUBJECT", mail.getSumary() } };
%><jsp:include page="js.jsp"/>
<div class="toolbar"><button type="button" onclick="deleteEmail(<%= mail.getId() %>)"><%= app.translate(s, "DELETE") %></button></div>
<table>
<% for (String[] field : fields) { %><tr><th><%= app.translate(s, field[0]) %></th><td><%= Tools.stringToXMLString(field[1]) %></td></tr>
<% } %></table>
<iframe src="ftrack?action=MailController&amp;service=VIEW_EMAIL_BODY&amp;irid=<%= mail.getId() %>" width="100%" height="400"></iframe>
