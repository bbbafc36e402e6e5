<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ include file="fields.jspf" %>
<% com.lanvinix.session.MailConfiguration m = s.getParameters().getMailConfiguration(); %>
<form method="post" action="ftrack?action=ConfigurationController&service=MAIL_SERVER&step=1">
<h2><%= app.translate(s, "INCOMING_SERVER") %></h2>
<%= field("ihost", m.getIncomingServer(), app.translate(s, "HOST")) %>
<%= field("iport", "" + m.getIncomingServerPort(), app.translate(s, "PORT")) %>
<%= field("iuser", m.getIncomingServerUser(), app.translate(s, "USER")) %>
<label><%= app.translate(s, "PASSWORD") %> <input type="password" name="ipassword"></label>
<h2><%= app.translate(s, "OUTGOING_SERVER") %></h2>
<%= field("ohost", m.getOutgoingServer(), app.translate(s, "HOST")) %>
<%= field("oport", "" + m.getOutgoingServerPort(), app.translate(s, "PORT")) %>
<%= field("ouser", m.getOutgoingServerUser(), app.translate(s, "USER")) %>
<label><%= app.translate(s, "PASSWORD") %> <input type="password" name="opassword"></label>
<button type="submit"><%= app.translate(s, "SAVE") %></button>
</form>
