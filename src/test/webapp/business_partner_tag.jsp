<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/WEB-INF/tlds/crm.tld" prefix="crm" %>
<crm:selectBusinessPartner label="customer" value="<%= Integer.parseInt(request.getParameter(\"bp\")) %>" organization="true" customer="true" payer="true"/>
<crm:selectBusinessPartner label="contact" value="0" parentBusinessPartner="<%= Integer.parseInt(request.getParameter(\"bp\")) %>" edit="false" view="false"/>
