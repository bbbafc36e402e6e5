<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ include file="fields.jspf" %><%
    String service = "PURCHASE_ORDER_PARAMETERS";
    com.lanvinix.session.Modules.Module module = s.getParameters().getModules().purchaseOrders;
    boolean stocks = true;
    String[][] fields = {
        { "filtercompany", "filter-by-company", "c" },
        { "filterinfonode", "filter-by-info-node", "c" },
        { "taxescount", "taxes-count", "f" },
        { "incometaxescount", "income-taxes-count", "f" },
        { "morethanonestore", "more-than-one-store", "c" },
        { "territoryrequired", "territory-required", "c" },
        { "aad", "auto-archive-after-days", "f" },
        { "precision", "precision", "f" },
        { "differentmeasuring", "different-measuring-type-allowed", "c" },
    };
%><%@ include file="module_form.jspf" %>
