<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="templates/init.jspf" %><%@ page import="com.lanvinix.crm.BusinessPartner.BusinessPartner,com.lanvinix.crm.Campaign.Banner,com.lanvinix.session.Audit" %><%
    // The window of a banner: its fields, posted to SAVE by save(), and the buttons to its pictures
    // and interactions. A user who cannot write it sees the buttons that change it disabled.
    Banner banner = (Banner) request.getAttribute("banner");
    Audit audit = (Audit) request.getAttribute("audit");
    String disabled = (Boolean) request.getAttribute("Edit") ? "" : " disabled";
    String query = "&amp;baid=" + banner.getId() + "')";
%>
<div class="toolbar">
<button type="button" onclick="save()"<%= disabled %>><img src="icons/save-s.gif" alt=""> <%= app.translate(s, "SAVE") %></button>
<button type="button" onclick="deleteBanner()"<%= disabled %>><img src="icons/delete-s.gif" alt=""> <%= app.translate(s, "DELETE") %></button>
<button type="button" onclick="openWindow('PICTURES', 'ftrack?action=BannerController&amp;service=VIEW_PICTURES<%= query %>"><%= app.translate(s, "PICTURES") %></button>
<button type="button" onclick="openWindow('INTERACTIONS', 'ftrack?action=BannerController&amp;service=LIST_INTERACTIONS<%= query %>"><%= app.translate(s, "INTERACTIONS") %></button>
</div>
<form method="post" action="ftrack?action=BannerController&amp;service=SAVE">
<input type="hidden" name="baid" value="<%= banner.getId() %>">
<label><%= app.translate(s, "CODE") %> <input name="code" value="<%= Tools.stringToXMLString(banner.getCode()) %>"></label>
<label><%= app.translate(s, "NAME") %> <input name="name" value="<%= Tools.stringToXMLString(banner.getName()) %>"></label>
<label><%= app.translate(s, "CUSTOMER") %> <input type="number" name="businesspartner" value="<%= banner.getBusinessPartnerId() %>">
<%= Tools.stringToXMLString(new BusinessPartner(s, banner.getBusinessPartnerId()).getLongName()) %></label>
<label><%= app.translate(s, "DESCRIPTION") %> <textarea name="note"><%= Tools.stringToXMLString(banner.getDescription()) %></textarea></label>
<label><input type="checkbox" name="active" value="true"<%= banner.isActive() ? " checked" : "" %>> <%= app.translate(s, "ACTIVE") %></label>
<label><%= app.translate(s, "FROM") %> <input type="date" name="from" value="<%= banner.getFrom().toShortString() %>"></label>
<label><%= app.translate(s, "TO") %> <input type="date" name="to" value="<%= banner.getTo().toShortString() %>"></label>
<label><%= app.translate(s, "URL") %> <input name="url" value="<%= Tools.stringToXMLString(banner.getURL()) %>"></label>
<label><input type="checkbox" name="external" value="true"<%= banner.isExternalURL() ? " checked" : "" %>> <%= app.translate(s, "EXTERNAL_URL") %></label>
<label><%= app.translate(s, "CPC") %> <input type="number" step="any" name="cpc" value="<%= banner.getCPC() %>"></label>
<label><%= app.translate(s, "CPV") %> <input type="number" step="any" name="cpv" value="<%= banner.getCPV() %>"></label>
</form>
<p><%= app.translate(s, "CREATED") %> <%= audit.getCreated() %> &middot; <%= app.translate(s, "UPDATED") %> <%= audit.getUpdated() %></p>
