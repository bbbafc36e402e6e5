<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%
    // A new task: a quick one, or one of the project prid (then it may be a milestone), under the
    // task parent if given; NEXT (save()) posts it to step 1.
    String prid = (String) request.getAttribute("prid");
%>
<form method="post" action="ftrack?action=TaskController&amp;service=NEW&amp;step=1">
<input type="hidden" name="prid" value="<%= prid %>">
<input type="hidden" name="parent" value="<%= Tools.stringToInt(request.getParameter("parent")) %>">
<label><%= app.translate(s, "SUBJECT") %> <input name="subject" required></label>
<label><%= app.translate(s, "DESCRIPTION") %> <textarea name="description"></textarea></label>
<label><%= app.translate(s, "START") %> <input type="date" name="opendate"></label>
<label><%= app.translate(s, "END") %> <input type="date" name="limit"></label>
<% if (!"0".equals(prid)) { %><label><input type="checkbox" name="millestone" value="true"> <%= app.translate(s, "MILESTONE") %></label><% } %>
</form>
