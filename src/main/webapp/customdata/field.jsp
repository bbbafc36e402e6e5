<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%
    // A custom data field of the object obty/obid, posted by save(): a new one's key is typed,
    // an existing one's key is kept.
    String key = (String) request.getAttribute("key");
%>
<form name="form" method="post" action="ftrack?action=CustomDataController&amp;service=EDIT&amp;step=1">
<input type="hidden" name="obty" value="<%= request.getAttribute("obty") %>">
<input type="hidden" name="obid" value="<%= request.getAttribute("obid") %>">
<label><%= app.translate(s, "KEY") %> <input name="key" value="<%= Tools.stringToXMLString(key) %>"<%= key.trim().isEmpty() ? "" : " readonly" %>></label>
<label><%= app.translate(s, "VALUE") %> <textarea name="value"><%= Tools.stringToXMLString((String) request.getAttribute("value")) %></textarea></label>
</form>
