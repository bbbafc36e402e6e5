<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="templates/init.jspf" %>
<form method="post" action="ftrack?action=BannerController&amp;service=NEW&amp;step=1">
<label><%= app.translate(s, "NAME") %> <input name="name"></label>
<label><%= app.translate(s, "CUSTOMER") %> <input type="number" name="businesspartner" value="0"></label>
<label><%= app.translate(s, "DESCRIPTION") %> <textarea name="note"></textarea></label>
<label><%= app.translate(s, "FROM") %> <input type="date" name="from"></label>
<label><%= app.translate(s, "TO") %> <input type="date" name="to"></label>
</form>
