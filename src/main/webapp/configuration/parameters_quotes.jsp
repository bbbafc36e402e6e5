<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ include file="fields.jspf" %><%
    String service = "QUOTE_PARAMETERS";
    com.lanvinix.session.Modules.Module module = s.getParameters().getModules().quotes;
    boolean stocks = false;
    String[][] fields = {
        { "aad", "auto-archive-after-days", "f" },
        { "ccl", "check-credit-limit", "c" },
        { "ccr", "cost-center-required", "c" },
        { "ded", "default-expiration-days", "f" },
        { "npa", "non-price-allowed", "c" },
        { "ofe", "oficial-from-email", "f" },
        { "type", "type", "f" },
        { "precision", "precision", "f" },
    };
%><%@ include file="module_form.jspf" %>
