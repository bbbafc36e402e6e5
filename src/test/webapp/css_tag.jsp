<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/WEB-INF/tlds/crm.tld" prefix="crm" %>
<crm:selectCSS label="css" value="<%= Integer.parseInt(request.getParameter(\"css\")) %>"/>
