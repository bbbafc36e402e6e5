<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/WEB-INF/tlds/crm.tld" prefix="crm" %>
<crm:text label="name" value="O'Brien"/>
<crm:textArea label="notes" value="first line"/>
<crm:selectXDate label="day" value="<%= new com.lanvinix.util.XDate(\"2026-03-04\") %>"/>
<crm:selectXRef label="gender" type="28" value="<%= Integer.parseInt(request.getParameter(\"gender\")) %>"/>
<crm:selectUser label="owner" value="<%= Integer.parseInt(request.getParameter(\"owner\")) %>" onChange="ownerChanged"/>
