<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/WEB-INF/tlds/crm.tld" prefix="crm" %><%
    // The campaign field, with the marketing feature of this session's parameters (kept in memory) set as given.
    ((com.lanvinix.session.Session) session.getAttribute("pSession")).getModules().features.setMarketing(Boolean.parseBoolean(request.getParameter("marketing")));
%>
<crm:selectCampaign label="campaign" value="<%= Integer.parseInt(request.getParameter(\"id\")) %>"/>
