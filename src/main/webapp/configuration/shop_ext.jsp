<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ include file="fields.jspf" %>
<form method="post" action="ftrack?action=ConfigurationController&service=SHOP&step=2">
<%= field("home", s.getParameters().getModules().onlineShop.get("home"), app.translate(s, "HOME_PAGE")) %>
<button type="submit"><%= app.translate(s, "SAVE") %></button>
</form>
