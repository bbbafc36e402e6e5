<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %>
<form id="calendar" method="post" action="ftrack?action=CalendarController&amp;service=NEW&amp;step=1">
<label><%= app.translate(s, "NAME") %> <input name="name"></label>
<label><%= app.translate(s, "DESCRIPTION") %> <textarea name="description"></textarea></label>
</form>
