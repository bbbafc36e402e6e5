<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/WEB-INF/tlds/crm.tld" prefix="crm" %>
<crm:selectCalendar label="calendar" value="<%= Integer.parseInt(request.getParameter(\"calendar\")) %>" required="true"/>
<crm:selectWorkCenter label="workCenter" value="<%= Integer.parseInt(request.getParameter(\"workCenter\")) %>" edit="false"/>
