<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ include file="fields.jspf" %>
<% com.lanvinix.session.Parameters p = s.getParameters(); %>
<form method="post" action="ftrack?action=ConfigurationController&service=PARAMETERS&step=1">
<%= field("currency", p.get("default-currency"), app.translate(s, "CURRENCY")) %>
<%= field("decimalplaces", "" + p.getPrecision(), app.translate(s, "DECIMAL_PLACES")) %>
<%= field("maxqueryrecords", p.get("max-query-records"), app.translate(s, "MAX_QUERY_RECORDS")) %>
<%= field("maxautocompleterecords", "" + p.getMaxAutocompleteRecords(), app.translate(s, "MAX_AUTOCOMPLETE_RECORDS")) %>
<%= field("sqldateformat", p.get("sql-date-format"), app.translate(s, "SQL_DATE_FORMAT")) %>
<%= field("decimalseparator", p.get("decimal-separator"), app.translate(s, "DECIMAL_SEPARATOR")) %>
<%= field("thousandsseparator", p.get("thousands-separator"), app.translate(s, "THOUSANDS_SEPARATOR")) %>
<%= check("translatexrefs", p.get("translate-xrefs"), app.translate(s, "TRANSLATE_XREFS")) %>
<%= check("uselockcontrol", p.get("use-lock-control"), app.translate(s, "USE_LOCK_CONTROL")) %>
<button type="submit"><%= app.translate(s, "SAVE") %></button>
</form>
