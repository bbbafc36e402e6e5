<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %>
<form method="post" action="ftrack?action=BusinessPartnersListController&amp;service=NEW&amp;step=1">
<label><%= app.translate(s, "SUMARY") %> <input name="sumary"></label>
<label><%= app.translate(s, "DESCRIPTION") %> <textarea name="description" rows="4" cols="60"></textarea></label>
</form>
