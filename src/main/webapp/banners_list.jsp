<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="templates/init.jspf" %><%
    // The banners: the filters, whose rows (LIST step 1) show in the frame below them.
    String[][] sorts = { { "CODE", "CODE" }, { "NAME", "NAME" }, { "CUSTOMER", "CUSTOMER" }, { "FROM_DATE", "FROM" } };
%>
<div class="toolbar"><button type="button" onclick="openWindow('NEW_BANNER', 'ftrack?action=BannerController&service=NEW')"><%= app.translate(s, "NEW_BANNER") %></button></div>
<form method="get" action="ftrack" target="banners">
<input type="hidden" name="action" value="BannerController"><input type="hidden" name="service" value="LIST"><input type="hidden" name="step" value="1">
<label><%= app.translate(s, "CODE") %> <input name="code"></label>
<label><%= app.translate(s, "NAME") %> <input name="name"></label>
<label><%= app.translate(s, "CUSTOMER") %> <input name="customer"></label>
<label><%= app.translate(s, "FROM") %> <input type="date" name="from"></label>
<label><%= app.translate(s, "TO") %> <input type="date" name="to"></label>
<label><input type="checkbox" name="active" value="true"> <%= app.translate(s, "ACTIVE") %></label>
<label><%= app.translate(s, "SORT_BY") %> <select name="sortfield"><% for (String[] sort : sorts) { %><option value="<%= sort[0] %>"><%= app.translate(s, sort[1]) %></option><% } %></select></label>
<button><%= app.translate(s, "FIND") %></button>
</form>
<iframe name="banners" src="ftrack?action=BannerController&amp;service=LIST&amp;step=1&amp;sortfield=CODE"></iframe>
