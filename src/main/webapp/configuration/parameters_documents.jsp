<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ include file="fields.jspf" %><%
    String service = "DOCUMENT_PARAMETERS";
    com.lanvinix.session.Modules.Module module = s.getParameters().getModules().documents;
    boolean stocks = false;
    String[][] fields = {
        { "filtercompany", "filter-by-company", "c" },
        { "filterinfonode", "filter-by-info-node", "c" },
        { "filesizelimit", "max-document-size", "f" },
    };
%><%@ include file="module_form.jspf" %>
