/*
 * Handles calendar management requests for supervisors. handleRequest reads the "service"
 * parameter and dispatches to one action method, which sets request attributes and the template
 * (sometimes also pageName) that handleRequest returns. Per-request data is kept in instance
 * fields, which is why handleRequest is synchronized; pageName and template are not cleared
 * between calls. Edited working hours arrive as ';'-separated hex-encoded XML slots that
 * fillFromRequest turns into per-day working hours before saving, while listWorkingDays turns them
 * back into JSON rows. Successful creation, saving and deletion reset the application's calendars
 * timestamp.
 */
package com.lanvinix.site.beans.web;

import com.lanvinix.calendar.Calendar;
import com.lanvinix.calendar.Calendars;
import com.lanvinix.calendar.Day;
import com.lanvinix.calendar.WorkingHours;
import com.lanvinix.crm.ProductionOrder.WorkCenter;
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
 * Implements actions for drawing the screens of calendar management
 * Called from front-end controler
 * It is the controller of navigation model MVC 
 */

public class CalendarController implements RequestHandler
{
	private String            service = null;
	private String            pageName = "";
	private String            template = "";
  private PageContext       pageContext;
  private HttpServletRequest request;
  private Session           session;
  private boolean           canEdit = true;
  private Application       application;
  
  /**
   * method called from front-end controller
   * @param pageContext - servlet context
   * @param request - request
   * @return template uri for request handling
   * @throws Exception - any error 
   */
  @Override
  public synchronized String handleRequest(PageContext pageContext, HttpServletRequest request) throws Exception {
  	
    this.pageContext = pageContext;
    canEdit = true;
    this.request = request;
    application = (Application) pageContext.getAttribute("pApplication",PageContext.APPLICATION_SCOPE);
    this.session = (Session) pageContext.getAttribute("pSession", PageContext.SESSION_SCOPE);
    service = request.getParameter ( "service" );
    // Non-supervisors get the no-access page in a blank window, but the rights check and
    // attributes after the dispatch still run for them.
    if (!session.getUser().isSupervisor())
    { pageName = "login/no_access.jsp"; 
      template = "templates/blankwindow.jsp";
    }
    else
    { if (service == null) {
      	// A missing service becomes "" so the equalsIgnoreCase checks below cannot throw; an empty
      	// or unknown service matches no branch and leaves template as it was.
      	service = "";
      }
      // These are separate ifs, not else-ifs, but the service names all differ, so at most one
      // branch runs.
      if (service.equalsIgnoreCase("EDIT"))
      {
      	doEdit();
      }  
      if (service.equalsIgnoreCase("NEW"))
      { 
      	newCalendar();
      }
      if (service.equalsIgnoreCase("SAVE"))
      {
      	saveCalendar();
      }
      if (service.equalsIgnoreCase("DELETE"))
      {
      	deleteCalendar();
      }
      if (service.equalsIgnoreCase("LIST"))
      { 
      	listCalendars();
      }
      if (service.equalsIgnoreCase("PRINT_LIST"))
      {
      	printCalendarList();
      }
      if (service.equalsIgnoreCase("CRUD_LIST_WORKING_DAYS"))
      { 
      	listWorkingDays();
      }
      if (service.equalsIgnoreCase("AUTOCOMPLETE"))
      {
    	// Autocomplete answers with JSON built from the "q" text, guarded by Tools.chkNull.
    	String name  = Tools.chkNull(request.getParameter("q"));
    	Calendars list =new Calendars(session);
      	request.setAttribute("data", list.autocomplete(name));
      	template = "templates/json_object.jsp";
      }
    }
    // The edit flag reflects write rights on BUDGETS and is computed for every request, including
    // the no-access case.
    canEdit = session.getUser().canWrite(Rights.BUDGETS);
    request.setAttribute("Edit",canEdit);
    request.setAttribute("pageName", pageName);
    return template;
  }

  
	/**
	 * Edits a calendar
	 * @throws Exception
	 */
	private void doEdit() throws Exception
  {
	  int caid = Tools.stringToInt(request.getParameter("caid"));
    Calendar calendar = new Calendar(session,caid);
    request.setAttribute("audit", calendar.getAudit());
    request.setAttribute("cal",calendar);
    template = "templates/window.jsp" ;
    request.setAttribute("pageconfiguration","calendars/pageconfiguration.jsp");     
    request.setAttribute("jscript","calendars/js.jsp");
  }

	/**
	 * Two-step wizard: step 0 draws the dialog with a NEXT button, and step 1, posted from that
	 * form, creates the calendar and answers with a script.
	 */
	private void newCalendar() throws Exception {
	  int step = Tools.stringToInt ( request.getParameter ( "step" ));
	  String content;
    if(step == 0)
    { // open form for request
      template = "templates/wizard.jsp";
      HTMLWindow htmlWindow = new HTMLWindow(150);
      htmlWindow.addTab("CALENDAR","CALENDAR","calendars/new.jsp");
      request.setAttribute("topforms",htmlWindow);
      HTMLToolBar toolBar = new HTMLToolBar();
      toolBar.addButton("arrowr-s.gif","save()",true,"NEXT");
      request.setAttribute("toolBar",toolBar);
      request.setAttribute("onload","");
    }
    if(step == 1)
    { // save information
    	Calendar calendar = new Calendar(session);
      calendar.setName(Tools.chkNull ( request.getParameter ( "name" )));
      calendar.setDescription(Tools.chkNull ( request.getParameter ( "description" )));

      calendar.save();

      application.getUpdateManager().resetCalendarsTimestamp();

      	
      // The script opens the new calendar for editing using the id read after save(), asks the top
      // window for server changes, then closes the dialog.
      content = "" 
    	+ "<script>\n"
        + "editCalendar(" + Integer.toString ( calendar.getId() ) + ");\n"
        +"window.top.getServerChanges();\n"
    	+ "window.top.closeWindow('DIALOG');\n"
    	+"</script>\n";
      template = HTMLTools.drawString(request, content);
    }
  }

	private void saveCalendar() throws Exception {
		int caid = Tools.stringToInt (request.getParameter ( "caid" ));
		Calendar calendar = new Calendar(session,caid);
		String jsonResponse;
		String message;
		fillFromRequest(calendar);
		// save() reports success as a boolean; on failure the client gets a generic SQL error
		// object instead of the calendar.
		if (calendar.save()) {
			application.getUpdateManager().resetCalendarsTimestamp();
	
			jsonResponse = "{\"result\":true}";
		} else {
			message = new com.lanvinix.util.Error(com.lanvinix.util.Error.GENERAL_SQL_ERROR).toJSON(application,session);
			jsonResponse = "{\"result\":false,\"error\":"+message+"}";
		}
		template = HTMLTools.jsonResponse(request,jsonResponse);
	}
  
	private void deleteCalendar() throws Exception
  {
	  String jsonResponse;
	  String message;
	  int caid = Tools.stringToInt ( request.getParameter ( "caid" ));
    Calendar calendar = new Calendar(session,caid);
    if (calendar.delete()) {
    	application.getUpdateManager().resetCalendarsTimestamp();
     
    	// The deleted calendar's JSON is sent back alongside the result flag.
    	jsonResponse = "{\"result\":true,\"object\":"+ calendar.toJSON() +"}";
    }
	else {
	  message = new com.lanvinix.util.Error(com.lanvinix.util.Error.GENERAL_SQL_ERROR).toJSON(application,session);
	  jsonResponse = "{\"result\":false,\"error\":"+message+"}";
    }
    template = HTMLTools.jsonResponse(request,jsonResponse);
  }
  
  private void printCalendarList() throws Exception {
		Query query = listQuery();
      request.setAttribute("query", query);
      // Printing reuses the same filtered query as the list screen but renders it through the
      // report template.
      pageName =  "print_query.jsp";
      template = "template_report.jsp";
    }
  

	private void listCalendars() throws Exception  {
		// Step 0 draws the list window with editCalendar as the row command; step 1 returns one
		// JSON page of rows for the pager.
		int step = Tools.stringToInt(request.getParameter("step"));
		
	    if(step==0) {
	    	pageName = "calendars/list.jsp";
	    	template = "templates/emptywindownoscrollable.jsp";
			
	    	String excludedFilters = "";
	    	Hashtable xrefs = new Hashtable();
		
	    	request.setAttribute("query", listQuery());
	        request.setAttribute("command","editCalendar");
	        request.setAttribute("excludedFilters",excludedFilters);
	        request.setAttribute("xrefs",xrefs);
	    }
	    if(step==1) {
	        request.setAttribute("query", listQuery() );
	    	pageName = "miscellaneous/display_virtual_query_pager.jsp";
	        template = "templates/json_page.jsp";
	    }
	}

	private Query listQuery() throws Exception {
		Query query = new Query(session,new Calendars(session).loadAllQuery());
      // The request's HTTP parameters are applied to the query, so list, pager and print all see
      // the same filters.
      query.addHTTPParameters(request);
      return query;
  }
  
	private void fillFromRequest(Calendar calendar) {
		calendar.setName(Tools.chkNull(request.getParameter("name")));
		calendar.setDescription(Tools.chkNull(request.getParameter("description")));
		calendar.setActive(Tools.stringToBoolean(request.getParameter("active")));
		
		// each entry is a hex-encoded XML fragment describing one working-hours slot
		String cruddata = Tools.chkNull(request.getParameter("cruddata"));		
		String[] slots = Tools.stringToStringArray(cruddata, ';');
		XMLparser xmlparser;
		int day;
		String startTime;
		String endTime;
		int workShift;
		Day workingDay;
		long startTimeInSeconds;
		long endTimeInSeconds;
		// Clearing the calendar first makes the posted slots replace the stored working hours
		// rather than add to them.
		calendar.reset();
		for (int i=0; i<slots.length; i++) {
			xmlparser = new XMLparser(Tools.hexStringToString(slots[i]));
			day = xmlparser.parseInt("day");
			// Times arrive as hours and minutes, so ":00" is appended before conversion; for
			// example "08:30" becomes "08:30:00", which is 30600 if stringToSeconds counts from
			// midnight.
			startTime = xmlparser.parseValue("start-time") + ":00";
			endTime = xmlparser.parseValue("end-time") + ":00";
			workShift = xmlparser.parseInt("work-shift");
			startTimeInSeconds = Tools.stringToSeconds(startTime);
			endTimeInSeconds = Tools.stringToSeconds(endTime);
			
			// The day is fetched, given the new slot, then written back with setDay, so several
			// slots for the same day accumulate on it.
			workingDay = calendar.getDay(day);
			workingDay.addWorkingHours(startTimeInSeconds, endTimeInSeconds, workShift);
			calendar.setDay(day, workingDay);
		}
	}
	
	private void listWorkingDays() {
		int caid = Tools.stringToInt(request.getParameter("caid"));
		Calendar calendar = new Calendar(session,caid);
		
		StringBuffer sb = new StringBuffer();
		sb.append("\"rows\":[");
		
		int i;
		int j;
		int count = 0;
		Day day;
		WorkingHours workingHours;
		// Days of the week are numbered 1 to 7 here, and each working-hours slot becomes one row.
		for (i=1; i<8; i++) {
			day = calendar.getDay(i);
			for (j=0; j<day.getWorkingHoursCount(); j++) {
				workingHours = day.getWorkingHours(j);
				
				// A comma goes before every row except the first, tracked by count rather than by
				// the loop indexes.
				if (count>0) {
					sb.append(",");
				}
				sb.append("{\"dayOfTheWeek\":"+Integer.toString(i) + ",");
				sb.append("\"dayOfTheWeekName\":\""+application.translate(session,day.getDayOfTheWeekName(i)) + "\",");
				sb.append("\"workShift\":" + Integer.toString(workingHours.getWorkShift()) + ",");
				// getFromMinute and getToMinute are formatted with the seconds-based formatter,
				// matching the seconds values stored by fillFromRequest.
				sb.append("\"startTime\":\"" + Tools.secondsToShortTimeString(workingHours.getFromMinute()) + "\",");
				sb.append("\"endTime\":\"" + Tools.secondsToShortTimeString(workingHours.getToMinute()) + "\"");
				sb.append("}");
				
				count++;
			}
		}	
		
		// no working hours defined: emit a default row
		if (count==0) {
			// With no slots stored, a single day-1 row from 08:00 to 17:00 on shift 1 is sent so
			// the grid has something to edit; count becomes 1 to match.
			day = new Day();
			sb.append("{\"dayOfTheWeek\":"+Integer.toString(1) + ",");
			sb.append("\"dayOfTheWeekName\":\""+application.translate(session,day.getDayOfTheWeekName(1)) + "\",");
			sb.append("\"workShift\":1,");
			sb.append("\"startTime\":\"08:00\",");
			sb.append("\"endTime\":\"17:00\"");
			sb.append("}");
			count++;
		}
		
		// This closes the rows array and the outer object, whose opening is inserted at the front
		// once count is known.
		sb.append("]}");
		
		// For two slots the result reads {"total":2,"rows":[{...},{...}]}.
		sb.insert(0, "{\"total\":"+Integer.toString(count)+",");
		
		template = HTMLTools.jsonResponse(request,sb.toString());
	}
  
}
