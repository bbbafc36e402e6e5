/*
 * Handles the web actions for service requests, picked by the "service" request parameter, after
 * checking that the user may view service requests. handleRequest first stores the page context,
 * request, session and application in fields; the private helpers then read those fields and set
 * template, so they only work when called from inside handleRequest. Each branch either puts
 * attributes on the request and names a JSP page and template, or builds a JSON string that
 * HTMLTools.jsonResponse turns into the returned template. Every change that succeeds resets the
 * service-request timestamp in the application's update manager. NEW, LIST and FIELD_OPERATORS use
 * a "step" parameter to split one action across several calls.
 */
package com.lanvinix.site.beans.web;

import com.lanvinix.crm.Address.Address;
import com.lanvinix.crm.ServiceRequest.ServiceRequest;
import com.lanvinix.crm.ServiceRequest.ServiceRequestMaterial;
import com.lanvinix.crm.ServiceRequest.ServiceRequestTask;
import com.lanvinix.crm.ServiceRequest.ServiceRequests;
import com.lanvinix.crm.User.Rights;
import com.lanvinix.crm.User.Users;
import com.lanvinix.crm.WorkOrder.WorkOrder;
import com.lanvinix.crm.WorkOrder.WorkOrders;
import com.lanvinix.dao.Query;
import com.lanvinix.session.Application;
import com.lanvinix.session.Session;
import com.lanvinix.site.beans.html.HTMLToolBar;
import com.lanvinix.site.beans.html.HTMLTools;
import com.lanvinix.site.beans.html.HTMLWindow;
import com.lanvinix.site.http.RequestHandler;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * Keeps all per-call state in instance fields, so handleRequest is synchronized to stop two calls
 * on the same instance from overwriting each other's request, session or template.
 */
public class ServiceRequestController implements RequestHandler {
	
	private String service = null;
	/**
	 * Neither is cleared at the start of handleRequest, so a call whose service matches no branch
	 * returns the pageName and template left by the previous call on this instance.
	 */
	private String pageName = "";
	private String template= "";
	private PageContext pageContext;
	private HttpServletRequest httpRequest;
	private Session session;
	private Application application;
	
	/**
	 * Reset to true on every call; it enables the wizard's NEXT button and is exposed to pages as
	 * the "Edit" attribute.
	 */
	private boolean edit = true;
	
	/**
	 * Handles requests for service requests management.
	 * 
	 */
	@Override
	public synchronized String handleRequest(PageContext pageContext, HttpServletRequest request) throws Exception {
		edit = true;
		this.pageContext = pageContext;
		this.httpRequest = request;
		// The session must be in session scope under "pSession", because its user is checked for
		// rights right below.
		this.session = (Session)pageContext.getAttribute("pSession", PageContext.SESSION_SCOPE);
		this.application = (Application)pageContext.getAttribute("pApplication", PageContext.APPLICATION_SCOPE);
		this.service = request.getParameter("service");
		
		// Users without the view right get the no-access page instead of any action.
		if(session.getUser().canView(Rights.SERVICE_REQUESTS)){
			// With no service parameter the request opens the editor for the record named by
			// "srid".
			if (service==null) service = "EDIT";
			
			// Services are matched case-insensitively by separate if statements; the names are
			// distinct, so at most one branch runs.
			if (service.equalsIgnoreCase("NEW")){
				// Step 0 draws the creation wizard and step 1 creates the record; any other step
				// sets no template here.
				int step = Tools.stringToInt(this.httpRequest.getParameter("step"));
				if (step==0){
					template = "templates/wizard.jsp";
					HTMLWindow hw = new HTMLWindow(180);
					hw.addTab("NEW_SERVICE_REQUEST","SERVICE_REQUEST","servicerequests/new.jsp");
					this.httpRequest.setAttribute("topforms",hw);
					HTMLToolBar tb = new HTMLToolBar();
					tb.addButton("arrowr-s.gif","save()",edit,"NEXT");
					this.httpRequest.setAttribute("toolBar",tb);
					this.httpRequest.setAttribute("onload","");
				}
				if (step==1){
					ServiceRequest sr = new ServiceRequest(session);
					sr.setTypeId(HTMLTools.getHiddenValue(httpRequest,"type"));
					sr.setCompanyId(HTMLTools.getHiddenValue(httpRequest,"company"));
					sr.setBusinessPartnerId(HTMLTools.getHiddenValue(httpRequest,"bpid"));
					sr.setCostCenterId(HTMLTools.getHiddenValue(httpRequest,"costcenter"));
					sr.setSumary(Tools.chkNull(httpRequest.getParameter("sumary")));
					sr.setScheduledDate(new XDate(Tools.chkNull(httpRequest.getParameter("date"))));
					// The assignment date and user are cleared only after the first save and then
					// saved again, so the new record is stored unassigned.
					sr.save();
					sr.getWorkFlowItem().setAssigned(new XDate(null));
					sr.getWorkFlowItem().setAssignedToUserId(0);
					sr.save();
					this.application.getUpdateManager().resetServiceRequestsTimestamp();
					// The returned script opens the editor for the new record's id, asks the top
					// window to fetch server changes and closes the dialog.
					StringBuffer buffer = new StringBuffer();
					buffer.append("<script>\n");
					buffer.append("window.top.editServiceRequest(");
					buffer.append(Integer.toString(sr.getId()));
					buffer.append(");\n");
					buffer.append("window.top.getServerChanges()\n");
					buffer.append("window.top.closeWindow('DIALOG');\n");
					buffer.append("</script>\n");
					template = HTMLTools.drawString(httpRequest, buffer.toString());
				}
			}
			if (service.equalsIgnoreCase("LIST")){
				int step = Tools.stringToInt(this.httpRequest.getParameter("step"));
				if (step==0){
					pageName = "servicerequests/list.jsp";
					template = "templates/emptywindow.jsp";
					this.httpRequest.setAttribute("query", buildServiceRequestsQuery());
					this.httpRequest.setAttribute("command", "editServiceRequest");
					// Starts as ";;" and gains ";owner;" when an owner filter is passed, so the
					// list page can hide filters the caller has already fixed.
					String excludedFilters = ";;";
					Hashtable<String, String> xrefs = new Hashtable<String, String>();
					if(!Tools.chkNull(this.httpRequest.getParameter("owner")).isEmpty()){
						excludedFilters += ";owner;";
					}
					this.httpRequest.setAttribute("excludedFilters", excludedFilters);
					this.httpRequest.setAttribute("xrefs", xrefs);
				}
				// Step 1 is the pager's data call: the same query rendered as a JSON page.
				if (step==1){
					this.httpRequest.setAttribute("query", buildServiceRequestsQuery());
					pageName = "miscellaneous/display_virtual_query_pager.jsp";
					template = "templates/json_page.jsp";
				}
		    }
			if (service.equalsIgnoreCase("PRINT_LIST")){
				this.httpRequest.setAttribute("query", buildServiceRequestsQuery());
				pageName = "print_query.jsp";
				template = "reports/template_report.jsp";
			}
			// Loads the record by "srid" and exposes it and its audit trail to the window
			// template.
			if (service.equalsIgnoreCase("EDIT")){
				int id = Tools.stringToInt(this.httpRequest.getParameter("srid"));
				ServiceRequest sr = new ServiceRequest(session, id);
				this.httpRequest.setAttribute("audit", sr.getAudit());
				this.httpRequest.setAttribute("sr", sr);
				template = "templates/window.jsp";
				this.httpRequest.setAttribute("pageconfiguration", "servicerequests/pageconfiguration.jsp");
				this.httpRequest.setAttribute("jscript", "servicerequests/js.jsp");
			}
			// Copies the form onto the record and saves it, answering {"result":true} or false
			// with the record's last error as JSON.
			if (service.equalsIgnoreCase("SAVE")){
				String json = "";
				int id = Tools.stringToInt(this.httpRequest.getParameter("srid"));
				ServiceRequest sr = new ServiceRequest(session, id);
				fillServiceRequest(sr);
				if (sr.save()){
					this.application.getUpdateManager().resetServiceRequestsTimestamp();
					json = "{\"result\":true}";
				}else{
					json = "{\"result\":false,\"error\":"+sr.getLastError().toJSON(application,session)+"}";
				}
				template = HTMLTools.jsonResponse(this.httpRequest, json);
			}
			// Deletes the record named by "srid" and answers in the same JSON shape as SAVE.
			if (service.equalsIgnoreCase("DELETE")){
				String json = "";
				int id = Tools.stringToInt(this.httpRequest.getParameter("srid"));
				ServiceRequest sr = new ServiceRequest(session, id);
				if (sr.delete()){
					this.application.getUpdateManager().resetServiceRequestsTimestamp();
					json = "{\"result\":true}";
				}else{
					json = "{\"result\":false,\"error\":"+sr.getLastError().toJSON(application,session)+"}";
				}
				template = HTMLTools.jsonResponse(this.httpRequest, json);
			}
			if (service.equalsIgnoreCase("CRUD_LIST_WORK_PLAN")){
				workPlanList();
			}
			if (service.equalsIgnoreCase("CRUD_LIST_MATERIALS")){
				materialsList();
			}
			// Saves the form first and starts the request only if that save succeeded; either
			// failure reports the record's last error, and the timestamp is reset only when both
			// steps succeed.
			if (service.equalsIgnoreCase("START")){
				String json = "";
				int id = Tools.stringToInt(this.httpRequest.getParameter("srid"));
				ServiceRequest sr = new ServiceRequest(session, id);
				fillServiceRequest(sr);
				if (sr.save()){
					if (sr.start()){
						this.application.getUpdateManager().resetServiceRequestsTimestamp();
						json = "{\"result\":true}";
					}else{
						json = "{\"result\":false,\"error\":"+sr.getLastError().toJSON(application,session)+"}";
					}
				}else{
					json = "{\"result\":false,\"error\":"+sr.getLastError().toJSON(application,session)+"}";
				}
				template = HTMLTools.jsonResponse(this.httpRequest, json);
			}
			if (service.equalsIgnoreCase("LIST_WOS")){
				workOrdersList();
			}
			// Loads only active requests for the agenda page.
			if (service.equalsIgnoreCase("AGENDA")){
				ServiceRequests sRequests = new ServiceRequests(session);
				sRequests.loadActive();
				this.httpRequest.setAttribute("srs",sRequests);
				pageName = "servicerequests/agenda.jsp";
				template = "templates/emptywindowUTF8.jsp";
			}
			// Moves the scheduled date to "start"; the date is refused with an already-started
			// error once the request has really started.
			if (service.equalsIgnoreCase("CHANGE_DATE")){
				int id = Tools.stringToInt(this.httpRequest.getParameter("srid"));
				ServiceRequest sr = new ServiceRequest(session,id);
				String start = Tools.chkNull(httpRequest.getParameter("start"));
				String end = Tools.chkNull(httpRequest.getParameter("end"));
				XDate date = new XDate(start);
				String json = "";
				if (!sr.isReallyStarted()){
					sr.changeDateTo(date);
					this.application.getUpdateManager().resetServiceRequestsTimestamp();
					json = "{\"result\":true}";
				}else{
					com.lanvinix.util.Error error = new com.lanvinix.util.Error(com.lanvinix.util.Error.GENERAL_OBJECT_ALREADY_STARTED);
					json = "{\"result\":false,\"error\":"+error.toJSON(application,session)+"}";
				}
				template = HTMLTools.jsonResponse(this.httpRequest, json);
			}
			// Lists field operators with the same two-step page and JSON pattern as LIST.
			if (service.equalsIgnoreCase("FIELD_OPERATORS")){
				int step = Tools.stringToInt(this.httpRequest.getParameter("step"));
				if (step==0){
					pageName = "servicerequests/list_field_operators.jsp";
					template = "templates/emptywindow.jsp";
					this.httpRequest.setAttribute("query", fieldOperatorsQuery());
					this.httpRequest.setAttribute("command", "editUser");
				}
				if (step==1){
					this.httpRequest.setAttribute("query", fieldOperatorsQuery());
					pageName = "miscellaneous/display_virtual_query_pager.jsp";
					template = "templates/json_page.jsp";
				}
			}
			if (service.equalsIgnoreCase("TRACKING")){
				ServiceRequests sRequests = new ServiceRequests(session);
				sRequests.loadActive();
				this.httpRequest.setAttribute("srs",sRequests);
				pageName = "servicerequests/tracking.jsp";
				template = "templates/emptywindow.jsp";
			}
		}else{
			pageName = "login/no_access.jsp";
			template = "templates/blankwindow.jsp";
		}
		// Set on every path, including the no-access one, so the template always finds pageName
		// and Edit.
		request.setAttribute("pageName",pageName);
		request.setAttribute("Edit", this.edit);
		return template;
	}
	
	/**
	 * Wraps the service-request list SQL in a Query and adds the HTTP parameters to it, so list,
	 * pager and print calls share one filtered query.
	 */
	private Query buildServiceRequestsQuery(){
		String strQuery = new ServiceRequests(session).loadAllQuery();
		Query query = new Query(this.session, strQuery);
		query.addHTTPParameters(this.httpRequest);
		return query;
	}
	
	/**
	 * Copies the posted form onto the record without saving the record itself; the caller saves
	 * it. The address and the materials, though, are saved here, so they are stored even when the
	 * caller's save of the record fails.
	 */
	private void fillServiceRequest(ServiceRequest sr){
		sr.setCode(Tools.chkNull(httpRequest.getParameter("code")));
		sr.setSumary(Tools.chkNull(httpRequest.getParameter("sumary")));
		sr.setDescription(Tools.chkNull(httpRequest.getParameter("description")));
		sr.setCostCenterId(HTMLTools.getHiddenValue(httpRequest,"costcenter"));
		
		// A new address is attached to the record's business partner before saving, and the record
		// then points at the address id that save produced.
		int adid = HTMLTools.getHiddenValue(httpRequest, "adid");
		Address address = new Address(session, adid);
		address.setStreet(Tools.chkNull(httpRequest.getParameter("street")));
		address.setPhoneNumber(Tools.chkNull(httpRequest.getParameter("phone")));
		address.setCity(Tools.chkNull(httpRequest.getParameter("city")));
		address.setState(Tools.chkNull(httpRequest.getParameter("state")));
		address.setRegion(Tools.chkNull(httpRequest.getParameter("region")));
		address.setFaxNumber(Tools.chkNull(httpRequest.getParameter("fax")));
		address.setPostalCode(Tools.chkNull(httpRequest.getParameter("postalcode")));
		address.setISOCountryId(HTMLTools.getHiddenValue(httpRequest,"country"));
		if(address.isNew()){
			address.setBusinessPartnerId(sr.getBusinessPartnerId());
		}
		address.save();
		sr.setAddressId(address.getId());
		
		// Tasks are replaced only while the workflow item is waiting. "work_plan_data" splits on
		// ';' into hex-encoded records, and each decoded record splits on ';' into order,
		// milestone, summary, description, duration and request-time-consumed; a record decoding
		// to "1;true;Check;Inspect;2.5;false" yields order 1, a milestone and duration 2.5.
		if (sr.getWorkFlowItem().isWaiting()){
			String work_plan_data = Tools.chkNull(httpRequest.getParameter("work_plan_data"));
			String[] recordSet = Tools.stringToStringArray(work_plan_data, ';');
			// Clears the old tasks first, so the list becomes exactly the submitted rows.
			sr.resetTasks();
			for (int i=0; i<recordSet.length; i++){
				String[] fieldSet = Tools.hexStringToString(recordSet[i]).split(";");
				ServiceRequestTask task = new ServiceRequestTask();
				task.setOrder(Tools.stringToInt(fieldSet[0]));
				task.setMillestone(Tools.stringToBoolean(fieldSet[1]));
				task.setSumary(fieldSet[2]);
				task.setDescription(fieldSet[3]);
				task.setScheduledDuration(Tools.stringToDouble(fieldSet[4]));
				task.setRequestTimeConsumed(Tools.stringToBoolean(fieldSet[5]));
				sr.add(task);
			}
		}
		
		// Marks every stored material dirty; each submitted row clears its flag, and whatever is
		// still dirty afterwards is deleted. With stored materials 4 and 7 and one submitted row
		// for id 7, material 7 is updated and 4 is deleted.
		for (int i=0; i<sr.getMaterialsCount();i++) sr.getMaterial(i).setDirtyFlag(true);
		String materials_data = Tools.chkNull(httpRequest.getParameter("materials_data"));
		String[] recordSet = Tools.stringToStringArray(materials_data, ';');
		for (int i=0; i<recordSet.length; i++){
			String[] fieldSet = Tools.hexStringToString(recordSet[i]).split(";");
			// Fields are id, product id, description, measuring type id, units delivered, units to
			// return, returned units, returnable container and container returned; a material that
			// isNew gets this request's id before it is saved.
			ServiceRequestMaterial mat = sr.getMaterialById(Tools.stringToInt(fieldSet[0]));
			if (mat.isNew()) mat.setServiceRequestId(sr.getId());
			mat.setDirtyFlag(false);
			mat.setProductId(Tools.stringToInt(fieldSet[1]));
			mat.setDescription(fieldSet[2]);
			mat.setMeasuringTypeId(Tools.stringToInt(fieldSet[3]));
			mat.setUnitsDelivered(Tools.stringToDouble(fieldSet[4]));
			mat.setUnitsToReturn(Tools.stringToDouble(fieldSet[5]));
			mat.setReturnedUnits(Tools.stringToDouble(fieldSet[6]));
			mat.setReturnableContainer(Tools.stringToBoolean(fieldSet[7]));
			mat.setContainerReturned(Tools.stringToBoolean(fieldSet[8]));
			mat.save();
		}
		for (int i=0; i<sr.getMaterialsCount();i++){
			if (sr.getMaterial(i).isDirtyFlag()) sr.getMaterial(i).delete();
		}
		
		// Only a changed owner updates the assignment, stamps the current time and writes an audit
		// line naming the new user.
		int assignedtouserid = HTMLTools.getHiddenValue(httpRequest,"owner");
		if (assignedtouserid != sr.getWorkFlowItem().getAssignedToUserId()){
			sr.getWorkFlowItem().setAssignedToUserId(assignedtouserid);
			sr.getWorkFlowItem().setAssigned(new XDate());
			sr.getAudit().addAudit("Assigned to " + sr.getWorkFlowItem().getAssignedToUser().toString());
		}
		
		
		// While waiting, the scheduled date is set directly; once past waiting, it goes through
		// changeDateTo, and only if the request has not really started. After that the date is
		// left as it is.
		if (sr.getWorkFlowItem().isWaiting()){
			sr.setScheduledDate(new XDate(httpRequest.getParameter("scheduledstart")));
		}else if (!sr.isReallyStarted()){
			sr.changeDateTo(new XDate(httpRequest.getParameter("scheduledstart")));
		}
	}
	
	/**
	 * Answers the work-plan grid with total and rows. When there are no tasks, one blank task is
	 * added in memory only, so the grid always has a row and total counts it.
	 */
	private void workPlanList(){
		int id = Tools.stringToInt(this.httpRequest.getParameter("srid"));
		ServiceRequest sr = new ServiceRequest(this.session, id);
		if (sr.getTasksCount()==0){
			ServiceRequestTask task = new ServiceRequestTask();
			sr.add(task);
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("{\"total\":"+Integer.toString(sr.getTasksCount())+",\"rows\":[");
		for (int i=0; i<sr.getTasksCount();i++){
			if (i>0) buffer.append(",");
			ServiceRequestTask task = sr.getTask(i);
			buffer.append("{\"order\":"+Integer.toString(task.getOrder())+",");
			buffer.append("\"millestone\":"+Boolean.toString(task.isMillestone())+",");
			buffer.append("\"requestTimeConsumed\":"+Boolean.toString(task.isRequestTimeConsumed())+",");
			buffer.append("\"sumary\":\""+Tools.stringToJSONString(task.getSumary())+"\",");
			buffer.append("\"description\":\""+Tools.stringToJSONString(task.getDescription())+"\",");
			buffer.append("\"scheduledDuration\":"+Double.toString(task.getScheduledDuration())+"}");
		}
		buffer.append("]}");
		template = HTMLTools.jsonResponse(this.httpRequest, buffer.toString());
	}
	
	/**
	 * When the request has no materials, a blank material is saved for it and the list is
	 * reloaded, so the grid always has a row and that row is stored in the database.
	 */
	private void materialsList(){
		int id = Tools.stringToInt(this.httpRequest.getParameter("srid"));
		ServiceRequest sr = new ServiceRequest(this.session, id);
		if (sr.getMaterialsCount()==0){
			ServiceRequestMaterial mat = new ServiceRequestMaterial(session);
			mat.setServiceRequestId(sr.getId());
			mat.save();
			sr.resetmaterials();
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("{\"total\":"+Integer.toString(sr.getMaterialsCount())+",\"rows\":[");
		for (int i=0; i<sr.getMaterialsCount();i++){
			if (i>0) buffer.append(",");
			ServiceRequestMaterial mat = sr.getMaterial(i);
			buffer.append("{\"id\":"+Integer.toString(mat.getId())+",");
			buffer.append("\"returnableContainer\":"+Boolean.toString(mat.isReturnableContainer())+",");
			buffer.append("\"containerReturned\":"+Boolean.toString(mat.isContainerReturned())+",");
			buffer.append("\"productId\":"+Integer.toString(mat.getProductId())+",");
			// The product code comes from the material's product rather than from a stored field.
			buffer.append("\"productCode\":\""+Tools.stringToJSONString(mat.getProduct().getCode())+"\",");
			buffer.append("\"description\":\""+Tools.stringToJSONString(mat.getDescription())+"\",");
			buffer.append("\"measuringType\":"+Integer.toString(mat.getMeasuringTypeId())+",");
			buffer.append("\"measuringTypeName\":\""+Tools.stringToJSONString(mat.getMeasuringType().toString())+"\",");
			buffer.append("\"unitsDelivered\":"+Double.toString(mat.getUnitsDelivered())+",");
			buffer.append("\"unitsToReturn\":"+Double.toString(mat.getUnitsToReturn())+",");
			buffer.append("\"unitsReturned\":"+Double.toString(mat.getReturnedUnits())+"}");
		}
		buffer.append("]}");
		template = HTMLTools.jsonResponse(this.httpRequest, buffer.toString());
	}
	
	/**
	 * Builds one JSON row per work order of the request; dates go through toLongString, and the
	 * actual end is the workflow item's done date.
	 */
	private void workOrdersList(){
		int id = Tools.stringToInt(this.httpRequest.getParameter("srid"));
		ServiceRequest request = new ServiceRequest(this.session, id);
		WorkOrders wos = request.getWorkOrders();
		StringBuffer output = new StringBuffer();
		output.append("{\"total\":"+Integer.toString(wos.getCount())+",\"rows\":[");
		for (int i=0; i<wos.getCount(); i++){
			WorkOrder wo = wos.getItem(i);
			if (i>0) output.append(",");
			output.append("{\"id\":"+Integer.toString(wo.getId())+",");
			output.append("\"order\":"+Integer.toString(wo.getOrder())+",");
			output.append("\"code\":\""+Tools.stringToJSONString(wo.getCode())+"\",");
			output.append("\"name\":\""+Tools.stringToJSONString(wo.getName())+"\",");
			output.append("\"user\":\""+Tools.stringToJSONString(wo.getWorkFlowItem().getAssignedToUser().getLongName())+"\",");
			output.append("\"scheduledStart\":\""+Tools.stringToJSONString(wo.getScheduledStart().toLongString())+"\",");
			output.append("\"scheduledEnd\":\""+Tools.stringToJSONString(wo.getScheduledEnd().toLongString())+"\",");
			output.append("\"actualStart\":\""+Tools.stringToJSONString(wo.getActualStart().toLongString())+"\",");
			output.append("\"actualEnd\":\""+Tools.stringToJSONString(wo.getWorkFlowItem().getDone().toLongString())+"\",");
			// The state name is translated for the session's user before escaping.
			output.append("\"state\":\""+Tools.stringToJSONString(this.application.translate(session, wo.getWorkFlowItem().getState().toString()))+"\"");
			output.append("}");
		}
		output.append("]}");
		template = HTMLTools.jsonResponse(httpRequest, output.toString());
	}
	
	/**
	 * Builds the field-operator SQL the same way buildServiceRequestsQuery does, with the
	 * request's HTTP parameters applied.
	 */
	private Query fieldOperatorsQuery(){
		String strQuery = new Users(session).loadFieldOperatorsQuery();
		Query query = new Query(this.session, strQuery);
		query.addHTTPParameters(this.httpRequest);
		return query;
	}
	
}
