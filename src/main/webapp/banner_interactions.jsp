<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="templates/init.jspf" %><%@ page import="com.lanvinix.crm.Campaign.Banner,java.sql.*" %><%
    // The interaction records with the customer of the banner (param baid), as its organization or
    // its contact, the latest first.
    Banner banner = new Banner(s, Tools.stringToInt(request.getParameter("baid")));
    PreparedStatement ps = s.getConnection("banner_interactions").prepareStatement("SELECT INR_CREATED, INR_CHANNEL, INR_SUMARY FROM INTERACTION_RECORDS"
            + " WHERE PARTITION=? AND ? > 0 AND ? IN (INR_ORGANIZATION, INR_CONTACT) ORDER BY INR_ID DESC");
%>
<h1><%= Tools.stringToXMLString(banner.toString()) %></h1>
<table class="list">
<tr><th><%= app.translate(s, "DATE") %></th><th><%= app.translate(s, "CHANNEL") %></th><th><%= app.translate(s, "SUBJECT") %></th></tr>
<% try {
    ps.setInt(1, s.getPartitionId());
    ps.setInt(2, banner.getBusinessPartnerId());
    ps.setInt(3, banner.getBusinessPartnerId());
    ResultSet rs = ps.executeQuery();
    while (rs.next()) { %>
<tr><td><%= new com.lanvinix.util.XDate(rs.getTimestamp(1)) %></td><td><%= app.translate(s, s.getXRef(73, rs.getInt(2)).toString()) %></td>
<td><%= Tools.stringToXMLString(rs.getString(3)) %></td></tr>
<%  }
    rs.close();
} finally {
    s.returnConnection("banner_interactions", ps);
} %>
</table>
