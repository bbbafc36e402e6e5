<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ include file="fields.jspf" %><%
    String service = "BUSINESS_PARTNERS_PARAMETERS";
    com.lanvinix.session.Modules.Module module = s.getParameters().getModules().businessPartners;
    boolean stocks = false;
    String[][] fields = {
        { "filtercompany", "filter-by-company", "c" },
        { "filterinfonode", "filter-by-info-node", "c" },
        { "autocompletebycode", "autocomplete-by-code", "c" },
        { "autocompletebyname", "autocomplete-by-name", "c" },
        { "autocompletebycif", "autocomplete-by-government-id-number", "c" },
        { "autocompletebyemail", "autocomplete-by-email", "c" },
        { "autocompletebyphone", "autocomplete-by-phone", "c" },
        { "autocompletemaxrecords", "autocomplete-max-records", "f" },
        { "initialactivevalue", "initial-active-value", "c" },
        { "autocompleteminchars", "autocomplete-min-chars", "f" },
    };
%><%@ include file="module_form.jspf" %>
