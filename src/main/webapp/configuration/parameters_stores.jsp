<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ include file="fields.jspf" %><%
    String service = "STORE_PARAMETERS";
    com.lanvinix.session.Modules.Module module = s.getParameters().getModules().stocks;
    boolean stocks = false;
    String[][] fields = {
        { "batchtracking", "batch-tracking", "c" },
        { "serialnumbertracking", "serial-number-tracking", "c" },
    };
%><%@ include file="module_form.jspf" %>
