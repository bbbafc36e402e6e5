<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%
    // A new lead: NEXT (save()) posts it to step 1.
    Lead lead = new Lead(s);
%>
<form method="post" action="ftrack?action=LeadController&amp;service=NEW&amp;step=1">
<%@ include file="fields.jspf" %>
</form>
