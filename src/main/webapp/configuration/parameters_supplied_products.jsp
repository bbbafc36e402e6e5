<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ include file="fields.jspf" %><%
    String service = "SUPPLIED_PRODUCTS_PARAMETERS";
    com.lanvinix.session.Modules.Module module = s.getParameters().getModules().suppliedProducts;
    boolean stocks = false;
    String[][] fields = {
        { "filtercompany", "filter-by-company", "c" },
        { "filterinfonode", "filter-by-info-node", "c" },
        { "coderequired", "suppliers-code-requested", "c" },
        { "useterritories", "use-territories", "c" },
        { "expiry", "life-time-in-days", "f" },
    };
%><%@ include file="module_form.jspf" %>
