/*
 * Handles production-route requests, choosing an action from the "service" parameter once the user
 * passes three checks: they may view routes, manufacturing is enabled, and any service that
 * changes data is refused unless they may write routes. Each action fills request attributes and
 * sets the template field, and sometimes the page field. handleRequest returns the template to
 * name what the caller renders next, or a value from HTMLTools that wraps a JSON or script reply.
 * Route changes go through ProductionRoute and reset the application's production-routes
 * timestamp, and step changes go through ProductionRouteDetail. The current request, session and
 * application sit in fields that the private helpers read, so handleRequest is synchronized and
 * fills them before any helper runs.
 */
package com.lanvinix.site.beans.web;

import com.lanvinix.crm.ProductionOrder.ProductionRoute;
import com.lanvinix.crm.ProductionOrder.ProductionRouteDetail;
import com.lanvinix.crm.ProductionOrder.ProductionRoutes;
import com.lanvinix.crm.User.Rights;
import com.lanvinix.dao.Query;
import com.lanvinix.session.Application;
import com.lanvinix.session.Session;
import com.lanvinix.site.beans.html.HTMLToolBar;
import com.lanvinix.site.beans.html.HTMLTools;
import com.lanvinix.site.beans.html.HTMLWindow;
import com.lanvinix.site.http.RequestHandler;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XMLparser;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * One instance serves every caller in turn, because all per-request state lives in fields rather
 * than locals.
 */
public class ProductionRouteController implements RequestHandler 
{

	private String service = null;
	/**
	 * Assigned only by LIST step 0 and step 1, PRINT_LIST and the no-access branch; other services
	 * leave whatever an earlier request on this instance stored, and handleRequest publishes it as
	 * "pageName".
	 */
	private String page = "";
	private String template = "";
	private PageContext pageContext;
	private HttpServletRequest request;
	private Session session;
	/**
	 * Recomputed on every request from the write right, then used both for the access check and as
	 * the "Edit" attribute the views read.
	 */
	private boolean canEdit = true;
	private Application application;
	
	@Override
	public synchronized String handleRequest(final PageContext pageContext, final HttpServletRequest request) throws Exception 
	{
		this.pageContext = pageContext;
		
		this.request = request;
		this.application = (Application) pageContext.getAttribute("pApplication", PageContext.APPLICATION_SCOPE);
		this.session = (Session) pageContext.getAttribute("pSession", PageContext.SESSION_SCOPE);
		// Must be set before the check below, because the check lets a user without write rights
		// through only when the service does not change routes.
		canEdit = session.getUser().canWrite(Rights.PRODUCTION_ROUTES);
		
		service = request.getParameter("service");
		
		// For example, a view-only user asking for LIST passes, while the same user asking for
		// SAVE or NEW step 1 gets the no-access page.
		if (session.getUser().canView(Rights.PRODUCTION_ROUTES) && session.getModules().features.isManufacturing() && (canEdit || !changesRoutes())) 
		{			
			// Turning null into "" keeps the equalsIgnoreCase calls below from throwing; no branch
			// matches an empty service.
			if (service == null) {service = "";}
			
			int id;
			
			// The branches are separate ifs rather than else-ifs, but the service names are
			// distinct, so at most one of them runs.
			if (service.equalsIgnoreCase("EDIT")) 
			{
				id = Tools.stringToInt(request.getParameter("roid"));
				
				final ProductionRoute ro = new ProductionRoute(session, id);
				
				request.setAttribute("audit", ro.getAudit());
				request.setAttribute("ro", ro);
				
				template = "templates/window.jsp";
				
				request.setAttribute("pageconfiguration", "productionroutes/pageconfiguration.jsp");
				request.setAttribute("jscript", "productionroutes/js.jsp");
			}
			
			if (service.equalsIgnoreCase("NEW"))
			{
				// A missing or unparsable step reads as 0 here, per Tools.stringToInt's result on
				// such input, so the wizard form is shown.
				int  step = Tools.stringToInt(request.getParameter("step"));
				
				if (step == 0)
				{
					template = "templates/wizard.jsp";
					final HTMLWindow tabs = new HTMLWindow(150);
					tabs.addTab("NEW_ROUTE", "ROUTE", "productionroutes/new.jsp");
					request.setAttribute("topforms", tabs);
					
					final HTMLToolBar toolBar = new HTMLToolBar();
					// The NEXT button is enabled only for writers, and its save() call posts step
					// 1.
					toolBar.addButton("arrowr-s.gif", "save()", canEdit,"NEXT");
					request.setAttribute("toolBar", toolBar);
					request.setAttribute("onload","");
				}
				
				if (step == 1)
				{
					// Built without an id, so save() inserts it; getId() below then returns the
					// new id used to open the editor.
					final ProductionRoute ro = new ProductionRoute(session);
					
					ro.setName(Tools.chkNull(request.getParameter("name")));
					ro.setDescription(Tools.chkNull(request.getParameter("description")));
					ro.save();
					
					application.getUpdateManager().resetProductionRoutesTimestamp();
					
					// The reply is a script run in the dialog: it opens the editor on the new
					// route, asks the top window to fetch server changes, and closes the dialog.
					final String data = new StringBuilder()
					.append("<script>\n")
					.append("editProductionRoute(" + Integer.toString(ro.getId()) + ");\n")
					.append("window.top.getServerChanges();\n")
					.append("window.top.closeWindow('DIALOG');\n")
					.append("</script>\n")
					.toString();
					
					template = HTMLTools.drawString(request, data);
				}
			}
			
			if (service.equalsIgnoreCase("SAVE")) 
			{
				id = Tools.stringToInt(request.getParameter("roid"));
								
				final ProductionRoute ro = new ProductionRoute(session, id);
				
				ro.setCode(Tools.chkNull(request.getParameter("code")));
				ro.setName(Tools.chkNull(request.getParameter("name")));
				ro.setDescription(Tools.chkNull(request.getParameter("description")));
				ro.setActive(Tools.stringToBoolean(request.getParameter("active")));
				// State, execution mode and bill of materials come from hidden form fields read
				// through HTMLTools.getHiddenValue, not from plain parameters.
				ro.setStateId(HTMLTools.getHiddenValue(request, "state"));
				ro.setExecutionModeId(HTMLTools.getHiddenValue(request, "type"));
				ro.setBillOfMaterialsId(HTMLTools.getHiddenValue(request, "bom"));
				ro.setScheduledUnits(Tools.stringToDouble(request.getParameter("units")));
				
				String data = "";
				
				// Only a successful save resets the timestamp; a failed save reports a general SQL
				// error instead of any detail from the route.
				if (ro.save())
				{
					application.getUpdateManager().resetProductionRoutesTimestamp();
					data = "{\"result\":true}";
				}
				else data = "{\"result\":false,\"error\":" + new com.lanvinix.util.Error(com.lanvinix.util.Error.GENERAL_SQL_ERROR).toJSON(application, session) + "}";				
				template = HTMLTools.jsonResponse(request, data);
			}
			
			if (service.equalsIgnoreCase("DELETE")) 
			{
				id = Tools.stringToInt(request.getParameter("roid"));
				
				final ProductionRoute ro = new ProductionRoute(session, id);
				
				String data = "";
				
				if (ro.delete())
				{
					application.getUpdateManager().resetProductionRoutesTimestamp();
					// The reply carries the route's JSON after the delete, so the client can tell
					// which record went away.
					data = "{\"result\":true,\"object\":" + ro.toJSON() + "}";
				}
				else data = "{\"result\":false,\"error\":" + new com.lanvinix.util.Error(com.lanvinix.util.Error.GENERAL_SQL_ERROR).toJSON(application, session) + "}";				
				template = HTMLTools.jsonResponse(request, data);
			}
			
			if (service.equalsIgnoreCase("LIST")) 
			{
				// Step 0 sends the list page shell with the query and the editProductionRoute
				// command for row clicks; step 1 sends the rows as JSON. Both build the same query
				// from the request parameters.
				final int step = Tools.stringToInt(request.getParameter("step"));
				
				if (step == 0)
				{
					page = "productionroutes/list.jsp";
					template = "templates/emptywindownoscrollable.jsp";
					
					// No filters are excluded and no cross references are supplied, so the list
					// view gets empty values for both.
					final String excludedFilters = "";
					final Hashtable xrefs = new Hashtable();
					
					request.setAttribute("query", buildListQuery());
					request.setAttribute("command", "editProductionRoute");
					request.setAttribute("excludedFilters", excludedFilters);
					request.setAttribute("xrefs",xrefs);
				}
				
				if (step == 1)
				{
					request.setAttribute("query", buildListQuery());
					page = "miscellaneous/display_virtual_query_pager.jsp";
					template = "templates/json_page.jsp";
				}
			}
			
			if (service.equalsIgnoreCase("PRINT_LIST")) 
			{
				final Query query = this.buildListQuery();
				
				request.setAttribute("query", query);
				
				page = "print_query.jsp";
				template = "template_report.jsp";
			}
			
			if (service.equalsIgnoreCase("CRUD_LIST_DETAILS"))
			{
				// Sets the template field itself, so nothing else is needed in this branch.
				this.writeDetailsJson();
			}
			
			if (service.equalsIgnoreCase("CRUD_ADD_DETAIL")) 
			{
				id = Tools.stringToInt(request.getParameter("roid"));
				
				final ProductionRoute ro = new ProductionRoute(session, id);
				
				String data = "";
				
				// isNew() tells whether roid matched a stored route; an id of 0 or an unknown id
				// yields an illegal-operation error and no detail is created.
				if (!ro.isNew())
				{
					final ProductionRouteDetail detail = new ProductionRouteDetail(ro);
					detail.save();
					
					data = "{\"result\":true,\"object\":" + detail.toJSON() + "}";
					
				} else {
					data = "{\"result\":false,\"error\":" + new com.lanvinix.util.Error(com.lanvinix.util.Error.GENERAL_ILLEGAL_OPERATION).toJSON(application, session) + "}";
				}
				
				template = HTMLTools.jsonResponse(request, data);	
				
			}
			
			if (service.equalsIgnoreCase("CRUD_SAVE_DETAIL")) 
			{
				// the detail arrives as a hex-encoded XML document
				final String xdata = Tools.chkNull(request.getParameter("data"));
				// The parameter is decoded from hex and then parsed as XML, and every field below
				// is read from that document by tag name.
				final XMLparser parser = new XMLparser(Tools.hexStringToString(xdata));
				
				final int did = parser.parseInt("id");
				
				ProductionRouteDetail detail = new ProductionRouteDetail(session, did);
				
				String data = "";
				
				// Only existing steps are updated; an id that loads nothing is refused rather than
				// inserted, because new steps come from CRUD_ADD_DETAIL.
				if (!detail.isNew())
				{
					detail.setOrder(parser.parseInt("order"));
					detail.setWorkCenterId(parser.parseInt("work-center"));
					detail.setDescription(parser.parseValue("description"));
					detail.setNumberOfCycles(parser.parseInt("cycles"));
					// times are sent without seconds
					detail.setTimePerOneCycle(Tools.stringToSeconds(parser.parseValue("run-time") + ":00"));
					detail.setTimeBeforeProduction(Tools.stringToSeconds(parser.parseValue("time-before") + ":00"));
					detail.setTimeAfterProduction(Tools.stringToSeconds(parser.parseValue("time-after") + ":00"));
					detail.setTransitTime(Tools.stringToSeconds(parser.parseValue("transit-time") + ":00"));
					detail.setScrapQuantity(parser.parseDouble("scrap-quantity"));
					detail.setScrapPercentage(parser.parseDouble("scrap-percentage"));
					detail.setCostPerCycle(parser.parseDouble("cost-per-cycle"));
					detail.setCostPerHour(parser.parseDouble("cost-per-hour"));
					detail.setEfficiencyFactor(parser.parseDouble("efficiency"));
					detail.setConcurrentCapacity(parser.parseInt("concurrent-capacity"));					
					detail.setRoutingLinkCodeId(parser.parseInt("routing-link-code"));
					detail.setInstructionsId(parser.parseInt("instructions"));
					
					if (detail.save())
					{
						data = "{\"result\":true,\"object\":" + detail.toJSON() + "}";
					
					} else {
						// Unlike the route-level SAVE, a failed step save reports the detail's own
						// last error.
						data = "{\"result\":false,\"error\":" + detail.getLastError().toJSON(application, session) + "}";
					}
					
				} else {
					data = "{\"result\":false,\"error\":" + new com.lanvinix.util.Error(com.lanvinix.util.Error.GENERAL_ILLEGAL_OPERATION).toJSON(application, session) + "}";
				}
				
				template = HTMLTools.jsonResponse(request, data);	
				
			}
			
			if (service.equalsIgnoreCase("CRUD_DELETE_DETAIL"))
			{
				id = Tools.stringToInt(request.getParameter("deid"));
				
				ProductionRouteDetail detail = new ProductionRouteDetail(session, id);
				
				String data = "";
				
				// The reply carries only the result flag, with no object, because the client
				// already knows the id it asked to remove.
				if (!detail.isNew())
				{
					detail.delete();					
					data = "{\"result\":true}";					
				} else {
					data = "{\"result\":false,\"error\":" + new com.lanvinix.util.Error(com.lanvinix.util.Error.GENERAL_ILLEGAL_OPERATION).toJSON(application, session) + "}";
				}
				
				template = HTMLTools.jsonResponse(request, data);	
				
			}
			
			if (service.equalsIgnoreCase("AUTOCOMPLETE"))
			{
				// A missing q becomes "", which is passed on to autocomplete unchanged.
				final String q = Tools.chkNull(request.getParameter("q"));
				
				final ProductionRoutes routes = new ProductionRoutes(session);
				
				request.setAttribute("data", routes.autocomplete(q));
				
				// The autocomplete result goes out as the "data" attribute for json_object.jsp to
				// write.
				template = "templates/json_object.jsp";				
			}
			
		} else {
			
			page = "login/no_access.jsp";
			template = "templates/blankwindow.jsp";
		}
		
		// Set on every path, the no-access one included, so the views can always read both
		// attributes.
		request.setAttribute("Edit", canEdit);		
		request.setAttribute("pageName", page);
		
		return template;
	}
	
	// the services that change a route or its steps, which need the right to write routes
	private boolean changesRoutes()
	{
		// Reads the parameter again through chkNull, so a missing service counts as "" and is not
		// a change.
		final String service = Tools.chkNull(request.getParameter("service"));
		
		// NEW counts only at step 1, since step 0 just draws the wizard and stores nothing.
		return service.equalsIgnoreCase("SAVE") || service.equalsIgnoreCase("DELETE") || service.equalsIgnoreCase("CRUD_ADD_DETAIL")
			|| service.equalsIgnoreCase("CRUD_SAVE_DETAIL") || service.equalsIgnoreCase("CRUD_DELETE_DETAIL")
			|| (service.equalsIgnoreCase("NEW") && Tools.stringToInt(request.getParameter("step")) == 1);
	}
	
	/**
	 * Shared by both LIST steps and PRINT_LIST, so the shell, the JSON pages and the printout run
	 * the same base query with the request's parameters applied by addHTTPParameters.
	 */
	private Query buildListQuery() 
	{		
		final ProductionRoutes rs = new ProductionRoutes(session);
		final Query query = new Query(session, rs.loadAllQuery());
		query.addHTTPParameters(request);
		return query;
	}
	
	/**
	 * Writes {"total":n,"rows":[...]} with one object per step of the route, in getDetail index
	 * order, and hands it to jsonResponse.
	 */
	private void writeDetailsJson()
	{
		final int roid = Tools.stringToInt(request.getParameter("roid"));
		
		final ProductionRoute ro = new ProductionRoute(session, roid);
		
		StringBuffer data = new StringBuffer();
		
		data.append("{\"total\":" + Integer.toString(ro.getDetailsCount()) +",\"rows\":[");
		
		for (int d = 0; d < ro.getDetailsCount(); d++)
		{
			ProductionRouteDetail det = ro.getDetail(d);
			
			// A comma goes before every row but the first, so three steps give row,row,row with no
			// trailing comma.
			if (d > 0) data.append(",");
			
			data.append("{\"id\":" + Integer.toString(det.getId()) + ",");			
			data.append("\"order\":" + Integer.toString(det.getOrder()) + ",");
			data.append("\"workCenterId\":" + Integer.toString(det.getWorkCenterId()) + ",");
			// Code and name come from the linked work center, and each string passes through
			// stringToJSONString before it is quoted.
			data.append("\"workCenterCode\":\"" + Tools.stringToJSONString(det.getWorkCenter().getCode()) + "\",");
			data.append("\"workCenterName\":\"" + Tools.stringToJSONString(det.getWorkCenter().getName()) + "\",");
			data.append("\"description\":\"" + Tools.stringToJSONString(det.getDescription()) + "\",");
			data.append("\"cycles\":" + Integer.toString(det.getNumberOfCycles()) + ",");
			data.append("\"runTime\":\"" + Tools.secondsToBigTimeString(det.getTimePerOneCycle()) + "\",");
			data.append("\"timeBefore\":\"" + Tools.secondsToBigTimeString(det.getTimeBeforeProduction()) + "\",");
			data.append("\"timeAfter\":\"" + Tools.secondsToBigTimeString(det.getTimeAfterProduction()) + "\",");
			data.append("\"transitTime\":\"" + Tools.secondsToBigTimeString(det.getTransitTime()) + "\",");
			data.append("\"scrapQuantity\":" + Double.toString(det.getScrapQuantity()) + ",");
			data.append("\"scrapPercentage\":" + Double.toString(det.getScrapPercentage()) + ",");
			data.append("\"capacityPerCycle\":" + Double.toString(det.getCapacityPerCycle()) + ",");
			data.append("\"costPerCycle\":" + Double.toString(det.getCostPerCycle()) + ",");
			data.append("\"costPerHour\":" + Double.toString(det.getCostPerHour()) + ",");
			data.append("\"efficiency\":" + Double.toString(det.getEfficiencyFactor()) + ",");
			data.append("\"sendAheadQuantity\":" + Double.toString(det.getSendAheadQuantity()) + ",");
			// getConcurrentCapacity() is written through Double.toString, so an int value of 2
			// comes out as 2.0.
			data.append("\"concurrenceCapacity\":" + Double.toString(det.getConcurrentCapacity()) + ",");
			data.append("\"routingLinkCode\":" + Integer.toString(det.getRoutingLinkCodeId()) + ",");
			data.append("\"routingLinkCodeName\":\"" + Tools.stringToJSONString(det.getRoutingLinkCode().toString()) + "\",");
			data.append("\"instructions\":" + Integer.toString(det.getInstructionsId()) + ",");
			data.append("\"instructionsName\":\"" + Tools.stringToJSONString(det.getInstructions().toString()) + "\"");
			data.append("}");
		}
		
		// a route without details gets one blank detail saved so the grid has a row to edit
		if (ro.getDetailsCount() == 0)
		{
			// The loop above ran zero times, so the buffer held only the header; it is thrown away
			// and rebuilt with a total of 1 for the step just saved.
			ProductionRouteDetail det = new ProductionRouteDetail(ro);
			det.save();
			
			data = new StringBuffer();
			data.append("{\"total\":1,\"rows\":[");
						
			data.append("{\"id\":" + Integer.toString(det.getId()) + ",");			
			data.append("\"order\":" + Integer.toString(det.getOrder()) + ",");
			// These fields are written as fixed defaults, such as efficiency 100 and concurrence
			// 1, instead of being read from the new detail; only id, order, cycles and capacity
			// per cycle come from it.
			data.append("\"workCenterId\":0,");
			data.append("\"workCenterCode\":\"\",");
			data.append("\"workCenterName\":\"\",");
			data.append("\"description\":\"\",");
			data.append("\"cycles\":" + Integer.toString(det.getNumberOfCycles()) + ",");
			data.append("\"runTime\":\"" + Tools.secondsToBigTimeString(0L) + "\",");
			data.append("\"timeBefore\":\"" + Tools.secondsToBigTimeString(0L) + "\",");
			data.append("\"timeAfter\":\"" + Tools.secondsToBigTimeString(0L) + "\",");
			data.append("\"transitTime\":\"" + Tools.secondsToBigTimeString(0L) + "\",");
			data.append("\"scrapQuantity\":0,");
			data.append("\"scrapPercentage\":0,");
			data.append("\"capacityPerCycle\":" + Double.toString(det.getCapacityPerCycle()) + ",");
			data.append("\"costPerCycle\":0,");
			data.append("\"costPerHour\":0,");
			data.append("\"efficiency\":100,");
			data.append("\"sendAheadQuantity\":0,");
			data.append("\"concurrenceCapacity\":1,");
			data.append("\"routingLinkCode\":0,");
			data.append("\"routingLinkCodeName\":\"\",");
			data.append("\"instructions\":0,");
			data.append("\"instructionsName\":\"\"");
			data.append("}");			
		}
		
		// Closes the rows array and the object on both paths, whether or not a blank step was
		// created.
		data.append("]}");
		
		template = HTMLTools.jsonResponse(request, data.toString());	
	}

}
