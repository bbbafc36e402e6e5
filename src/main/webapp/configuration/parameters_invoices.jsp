<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ include file="fields.jspf" %><%
    String service = "INVOICE_PARAMETERS";
    com.lanvinix.session.Modules.Module module = s.getParameters().getModules().invoices;
    boolean stocks = false;
    String[][] fields = {
        { "precision", "precision", "f" },
    };
%><%@ include file="module_form.jspf" %>
