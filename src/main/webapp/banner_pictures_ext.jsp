<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="templates/init.jspf" %><%@ page import="com.lanvinix.crm.Attachment.Attachment,com.lanvinix.crm.Campaign.Banner" %><%
    // The banner's picture slots: each picture shown, and a button that uploads a new one into the
    // slot (in the window UPLOAD_PICTURE, which reloads this page once it is stored).
    Banner banner = (Banner) request.getAttribute("banner");
    String disabled = (Boolean) request.getAttribute("Edit") ? "" : " disabled";
%>
<table class="list">
<% for (int i = 0; i < Banner.PICTURES; i++) {
    String picture = banner.getPictureId(i) == 0 ? "" : new Attachment(s, banner.getPictureId(i)).extractWebFile(); %>
<tr><td><%= i + 1 %></td><td><% if (!picture.isEmpty()) { %><img src="<%= Tools.stringToXMLString(picture) %>" alt="" style="max-width:400px"><% } %></td>
<td><button type="button" onclick="openWindow('UPLOAD_PICTURE', 'ftrack?action=BannerController&amp;service=UPLOAD_PICTURE&amp;index=<%= i %>&amp;baid=<%= banner.getId() %>')"<%= disabled %>><%= app.translate(s, "UPLOAD") %></button></td></tr>
<% } %>
</table>
