<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/WEB-INF/tlds/crm.tld" prefix="crm" %>
<crm:selectBusinessPartnersList label="mailing" value="<%= Integer.parseInt(request.getParameter(\"list\")) %>"/>
<crm:selectBusinessPartnersList label="shown" value="<%= Integer.parseInt(request.getParameter(\"list\")) %>" edit="false"/>
