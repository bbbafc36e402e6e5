<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="templates/init.jspf" %>
<h1><%= Tools.stringToXMLString(s.getUser().getFullName()) %></h1>
<ul class="desktop">
<li><a href="ftrack?action=ConfigurationController"><%= app.translate(s, "CONFIGURATION") %></a></li>
<li><a href="ftrack?action=BankAccountController&amp;service=LIST"><%= app.translate(s, "BANK_ACCOUNTS") %></a></li>
<li><a href="ftrack?action=TaskController&amp;service=LIST"><%= app.translate(s, "TASKS") %></a></li>
<li><a href="ftrack?action=CalendarController&amp;service=LIST"><%= app.translate(s, "CALENDARS") %></a></li>
<li><a href="ftrack?action=ProductionRouteController&amp;service=LIST"><%= app.translate(s, "PRODUCTION_ROUTES") %></a></li>
<li><a href="ftrack?action=BusinessPartnersListController&amp;service=LIST"><%= app.translate(s, "LISTS") %></a></li>
<li><a href="ftrack?action=LeadController&amp;service=LIST"><%= app.translate(s, "LEADS") %></a></li>
<li><a href="ftrack?action=BannerController&amp;service=LIST"><%= app.translate(s, "BANNERS") %></a></li>
<li><a href="ftrack?action=SuppliedProductController&amp;service=LIST"><%= app.translate(s, "SUPPLIED_PRODUCTS") %></a></li>
<li><a href="ftrack?action=ServiceRequestController&amp;service=LIST"><%= app.translate(s, "SERVICE_REQUESTS") %></a></li>
<li><a href="ftrack?action=InventoryController&amp;service=LIST"><%= app.translate(s, "INVENTORIES") %></a></li>
<li><a href="ftrack?action=MailController&amp;service=LIST"><%= app.translate(s, "MAILS") %></a></li>
</ul>
