<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ include file="fields.jspf" %><%
    String service = "SALES_ORDER_PARAMETERS";
    com.lanvinix.session.Modules.Module module = s.getParameters().getModules().salesOrders;
    boolean stocks = true;
    String[][] fields = {
        { "aad", "auto-archive-after-days", "f" },
        { "ccl", "check-credit-limit", "c" },
        { "ccr", "cost-center-required", "c" },
        { "type", "type", "f" },
        { "precision", "precision", "f" },
        { "scd", "supports-crossdocking", "c" },
    };
%><%@ include file="module_form.jspf" %>
