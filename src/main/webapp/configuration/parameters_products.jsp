<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ include file="fields.jspf" %><%
    String service = "PRODUCT_PARAMETERS";
    com.lanvinix.session.Modules.Module module = s.getParameters().getModules().products;
    boolean stocks = false;
    String[][] fields = {
        { "filtercompany", "filter-by-company", "c" },
        { "filterinfonode", "filter-by-info-node", "c" },
        { "autocompletebycode", "autocomplete-by-code", "c" },
        { "autocompletebyeancode", "autocomplete-by-ean-code", "c" },
        { "autocompletebyimpacode", "autocomplete-by-impa-code", "c" },
        { "autocompletebyissacode", "autocomplete-by-issa-code", "c" },
        { "autocompletebyname", "autocomplete-by-name", "c" },
        { "autocompletebyalias", "autocomplete-by-alias", "c" },
        { "autocompletemaxrecords", "autocomplete-max-records", "f" },
        { "autocompleteminchars", "autocomplete-min-chars", "f" },
        { "usevariants", "use-variants", "c" },
    };
%><%@ include file="module_form.jspf" %>
