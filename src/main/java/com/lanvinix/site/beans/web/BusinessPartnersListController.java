/*
 * Handles every request for business partner lists: viewing and filtering them, creating, saving
 * and deleting a list, and managing its contacts and mailings. The single entry point
 * handleRequest first checks the user's rights on lists, then reads the "service" parameter and,
 * for multi-step services, a "step" parameter to pick one branch. Each branch fills request
 * attributes and the page, pageName and pageTitle fields. The tail of handleRequest publishes
 * those fields and returns page. The private helpers read the same stored request and session, so
 * they only work after handleRequest has set them. The query builders turn the filter parameters
 * into Query objects that list pages, pagers and contact imports share.
 */
package com.lanvinix.site.beans.web;

import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.crm.BusinessPartner.BusinessPartners;
import com.lanvinix.crm.BusinessPartner.BusinessPartnersList;
import com.lanvinix.crm.BusinessPartner.BusinessPartnersListContact;
import com.lanvinix.crm.BusinessPartner.BusinessPartnersLists;
import com.lanvinix.crm.Mailing.Mailing;
import com.lanvinix.crm.Mailing.Mailings;
import com.lanvinix.crm.User.Rights;
import com.lanvinix.crm.User.User;
import com.lanvinix.dao.Query;
import com.lanvinix.session.Application;
import com.lanvinix.session.Session;
import com.lanvinix.site.beans.html.FileUploader;
import com.lanvinix.site.beans.html.HTMLToolBar;
import com.lanvinix.site.beans.html.HTMLTools;
import com.lanvinix.site.beans.html.HTMLWindow;
import com.lanvinix.site.http.RequestHandler;
import com.lanvinix.util.SimpleExcelSheetReader;
import com.lanvinix.util.Tools;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * One instance serves many requests and keeps the current request, session and chosen page in
 * instance fields instead of passing them between methods.
 */
public class BusinessPartnersListController implements RequestHandler
{
    /**
     * Name of the service being handled; set from the request parameter only when access is
     * granted, and it falls back to "LIST" when the parameter is absent.
     */
    private String service = null;
    /**
     * JSP fragment that the chosen template includes; it is published as the "pageName" attribute
     * at the end of handleRequest.
     */
    private String pageName = "";
    /**
     * Window title published as "pageTitle"; only SELECT_LIST, PRINT_LIST and showList replace
     * this initial value.
     */
    private String pageTitle = "FTrack";

    /**
     * Value returned by handleRequest: either a template path or the String built by an HTMLTools
     * helper for a script, JSON or close-window response.
     */
    private String page = "";
	
    /**
     * Stored so helpers can reach the request and the scoped attributes without taking them as
     * arguments.
     */
    private PageContext pageContext;
    private HttpServletRequest httpRequest;
	
    /**
     * Read from session scope on each request; its user decides rights, and its user id becomes
     * the owner of new lists.
     */
    private Session session = null;
    /**
     * Application object from application scope, used here only to translate message keys for
     * error dialogs and import messages.
     */
    private Application application = null;

    /**
     * Whether the user may edit lists; the NEXT toolbar buttons and the "Edit" attribute read it.
     */
    private boolean canEdit = true;

    /**
     * Sets up per-request state, checks rights and runs the branch that matches "service" and
     * "step", then publishes the page fields as request attributes and returns page. The method is
     * synchronized because the request, session and page live in shared instance fields, so a
     * second request on the same instance must wait until the first has finished with them. The
     * service checks are separate ifs, not else-ifs. They compare against distinct names, so at
     * most one branch runs, and an unknown name leaves the page fields as they already are.
     */
    @Override
    public synchronized String handleRequest(PageContext pageContext, HttpServletRequest request) throws Exception
    {
        // Reset first because the field outlives the previous request, which may have cleared it.
        canEdit = true;
        this.pageContext = pageContext;
        this.httpRequest = request;
        application = (Application)pageContext.getAttribute("pApplication", PageContext.APPLICATION_SCOPE);
        session = (Session)pageContext.getAttribute("pSession", PageContext.SESSION_SCOPE);
			
        // Denies access when the user cannot view lists at all, or has no write right and the
        // request is one of the changing services listed in changesLists. For example, a read-only
        // user asking SAVE gets the no-access page, while LIST or EDIT still goes through.
        if(!session.getUser().canView(Rights.LISTS) || (!session.getUser().canWrite(Rights.LISTS) && changesLists()))
        {
            // The no-access page skips the whole dispatch, so none of the branch attributes are
            // set.
            pageName = "login/no_access.jsp";
            page = "templates/blankwindow.jsp";
        }
        else
        {
            service = httpRequest.getParameter("service");

            // A read-only user who reached this point can still browse, but buttons and the "Edit"
            // attribute are shown disabled.
            if(!session.getUser().canWrite(Rights.LISTS)) canEdit = false;

            if(service == null) service = "LIST";
						
            //LISTAS
            if(service.equalsIgnoreCase("LIST"))
            {
                // Step 0 builds the list window; step 1 is the pager's call for one page of rows
                // as JSON, so both steps must build the same filter query.
                int step = Tools.stringToInt(this.httpRequest.getParameter("step"));
                if(step == 0)
                {
                    // A fresh User built from the session is offered as the owner value, unlike
                    // listUser, which passes session.getUser().
                    this.httpRequest.setAttribute("owner", new User(session));
                    this.pageName = "businesspartnerslists/list.jsp";
                    this.page = "templates/emptywindow.jsp";
                    
                    // The query object itself is handed to the JSP, which runs it; the "command"
                    // attribute names the JavaScript function rows call when clicked.
                    this.httpRequest.setAttribute("query", buildListQuery());
                    this.httpRequest.setAttribute("command", "editBusinessPartnersList");
                }

                if(step == 1)
                {
                    // The pager sends its page number and page size as "page" and "rows"; they are
                    // stored as "pg" and "rows" for the generic virtual query pager.
                    int pg = Tools.stringToInt(this.httpRequest.getParameter("page"));
                    int rows = Tools.stringToInt(this.httpRequest.getParameter("rows"));

                    this.httpRequest.setAttribute("pg", pg);
                    this.httpRequest.setAttribute("rows", rows);
                    this.httpRequest.setAttribute("query", buildListQuery());

                    this.pageName = "miscellaneous/display_virtual_query_pager.jsp";
                    this.page = "templates/json_page.jsp";
                }                    
            }

            // Same list page as LIST step 0, but with the logged-in user as the owner attribute.
            if(service.equalsIgnoreCase("LIST_USER")) listUser();

            if(service.equalsIgnoreCase("NEW"))
            {
                // Step 0 shows the creation wizard; step 1 takes its posted fields and stores the
                // list.
                int step = Tools.stringToInt(httpRequest.getParameter("step"));
                if(step == 0)
                {
                    page = "templates/wizard.jsp";
							
                    HTMLWindow tabs = new HTMLWindow();
                    tabs.addTab("NEW_LIST", "NEW_LIST", "businesspartnerslists/new.jsp");
							
                    httpRequest.setAttribute("topforms", tabs);
							
                    HTMLToolBar toolBar = new HTMLToolBar();
                    // The NEXT button calls the page's save() script and is disabled when canEdit
                    // is false.
                    toolBar.addButton("arrowr-s.gif", "save()", canEdit, "NEXT");
                    httpRequest.setAttribute("toolBar", toolBar);
                    httpRequest.setAttribute("onload", "");
                }

                if(step == 1)
                {
                    // A new list is always created active and owned by the current user; only
                    // summary and description come from the form.
                    BusinessPartnersList l = new BusinessPartnersList(session);
                    l.isActive(true);
                    l.setSumary(Tools.chkNull(this.httpRequest.getParameter("sumary")));
                    l.setOwnerId(session.getUserId());
                    l.setDescription(Tools.chkNull(this.httpRequest.getParameter("description")));
                    // The save result is not checked here, so the id passed to the script below is
                    // whatever getId returns after save.
                    l.save();
						
                    // The returned script opens the new list for editing, refreshes the caller's
                    // contents and closes the 'NEW_BPL' wizard window, in that order.
                    String jscript = "<script>\n" + 
                        "editBusinessPartnersList(" + Integer.toString(l.getId()) + ");\n" + 
                        "refreshContents();\n" +
                        "window.top.closeWindow('NEW_BPL');\n" + 
                        "</script>\n";

                    page = HTMLTools.drawString(httpRequest, jscript);
                }						
            }

            if(service.equalsIgnoreCase("EDIT"))
            {
                // The list id comes in as "liid"; showList renders the loaded list with no onload
                // script.
                int id = Tools.stringToInt(httpRequest.getParameter("liid"));
                BusinessPartnersList l = new BusinessPartnersList(session, id);
                this.showList(l, "");
            }
					
            if(service.equalsIgnoreCase("SAVE"))
            {
                // Every editable field is overwritten from the request, so the form must post all
                // of them, including the hidden "owner" value.
                int id = Tools.stringToInt(httpRequest.getParameter("liid"));
                BusinessPartnersList l = new BusinessPartnersList(session, id);

                l.isActive(Tools.stringToBoolean(httpRequest.getParameter("active")));
                l.setCode(Tools.chkNull(httpRequest.getParameter("code")));
                l.setSumary(Tools.chkNull(httpRequest.getParameter("sumary")));
                l.setOwnerId(HTMLTools.getHiddenValue(httpRequest, "owner"));
                l.setDescription(Tools.chkNull(httpRequest.getParameter("description")));

                // Replies with JSON. On success it sends {"result":true,"object":...} with the
                // saved list. On failure it sends
                // {"result":false,"error":{"code":"BPL01","description":...}}, where the
                // description is the last error message escaped for a JSON string.
                if(l.save())
                {
                    String json = "{\"result\":true" + 
                        ",\"object\":" + l.toJSON() +
                        "}";

                    this.page = HTMLTools.jsonResponse(this.httpRequest, json);
                }
                else
                {
                    String json = "{\"result\":false" + 
                    ",\"error\":{" + 
                        "\"code\":\"BPL01\"," + 
                        "\"description\":\"" + Tools.stringToJSONString(l.getLastErrorMessage()) + "\"" + 
                        "}" +
                        "}";

                    this.page = HTMLTools.jsonResponse(this.httpRequest, json);
                }
            }

            if(service.equalsIgnoreCase("DELETE"))
            {
                int id = Tools.stringToInt(httpRequest.getParameter("liid"));
                BusinessPartnersList l = new BusinessPartnersList(session, id);

                // On success the parent is refreshed and the list's window is closed; its name is
                // "BPL" plus the id, e.g. "BPL42" for list 42.
                if(l.delete())
                {
                    this.page = HTMLTools.refreshParentAndCloseWindow(httpRequest, "BPL" + Integer.toString(id), "BPL");
                }
                else 
                {
                    // On failure the list is shown again with an error dialog run on load. The
                    // error key is translated and then HTML-escaped before it is put into the
                    // single-quoted script argument.
                    String onload = "error('ERROR','" + application.translate(session, "MSG_OPERATION_CANCELED") + ":<br>" + 
                        Tools.stringToHtmlString(application.translate(session, l.getLastErrorMessage())) + "');";
                    showList(l, onload);
                }						
            }
					
            if(service.equalsIgnoreCase("LIST_CONTACTS"))
            {
                listContacts();
            }
					
            if(service.equalsIgnoreCase("LIST_MAILINGS"))
            {
                listMailings();
            }		
					
            // These two services modify contacts and are the ones changesLists blocks for
            // read-only users, along with SELECT_CONTACTS steps 3 and 4.
            if(service.equalsIgnoreCase("SELECT_CONTACTS")) contactsManager();
            if(service.equalsIgnoreCase("REMOVE_CONTACTS")) removeContacts();
					
            // Adds every contact matched by the contact picker's current filters in one call,
            // instead of the ids the user ticked one by one.
            if(service.equalsIgnoreCase("SELECT_CONTACTS_COPY_ALL"))
            {
                int liid = Tools.stringToInt(httpRequest.getParameter("liid"));
                BusinessPartnersList l = new BusinessPartnersList(session, liid);

                // buildContactsQuery reads the same filter parameters as the picker grid in
                // contactsManager step 1, so the grid and this copy match the same persons.
                l.loadContacts(buildContactsQuery());

                page = HTMLTools.jsonResponse(this.httpRequest, "{\"result\":true}");
            }

            if(service.equalsIgnoreCase("SELECT_LIST"))
            {
                int step = Tools.stringToInt(httpRequest.getParameter("step"));
                // The label is kept for all steps so the select window can carry it through to
                // step 2, where it is written back to the opener.
                String param = Tools.chkNull(this.httpRequest.getParameter("label"));
                this.httpRequest.setAttribute("label", param);

                // Same two-step window-plus-pager pattern as LIST, but a row click calls
                // "sendBack" to choose a list instead of opening it.
                if(step == 0)
                {
                    this.pageName = "businesspartnerslists/select.jsp";
                    this.pageTitle = "LISTS";
                    this.page = "templates/emptywindow.jsp";
                    this.httpRequest.setAttribute("query", buildListQuery());
                    this.httpRequest.setAttribute("command", "sendBack");
                }
                
                if(step == 1)
                {
                    int pg = Tools.stringToInt(this.httpRequest.getParameter("page"));
                    int rows = Tools.stringToInt(this.httpRequest.getParameter("rows"));

                    this.httpRequest.setAttribute("pg", pg);
                    this.httpRequest.setAttribute("rows", rows);
                    this.httpRequest.setAttribute("query", buildListQuery());

                    this.pageName = "miscellaneous/display_virtual_query_pager.jsp";
                    this.page = "templates/json_page.jsp";
                }

                // Step 2 hands the chosen list back to the top window as a label and a JSON value,
                // then closes the selection window.
                if(step == 2)
                {
                    int liid = Tools.stringToInt(httpRequest.getParameter("liid"));
                    BusinessPartnersList l = new BusinessPartnersList(session, liid);

                    // escape the label for a single-quoted JavaScript string inside a script block
                    String safeLabel = param.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\r", "\\r").replace("\n", "\\n").replace("</", "<\\/");

                    String message = "<script>\n" +
                        "window.top.object_label='" + safeLabel + "';\n" + 
                        "window.top.object_value=" + l.toJSON() + ";\n" +   
                        "window.top.closeWindow('SELECT_LIST');\n" +   
                        "</script>\n";

                    page = HTMLTools.drawString(httpRequest, message);
                }
            }
					
            // Prints the lists with the same filters as the list page through the report template.
            if(service.equalsIgnoreCase("PRINT_LIST"))
            {
                pageTitle = "LISTS";
                this.httpRequest.setAttribute("query", buildListQuery());
                this.pageName = "print_query.jsp";
                this.page = "template_report.jsp";
            }

            // Three-step import: upload form, column-mapping wizard, then the import into list
            // "liid"; all steps put the loaded list into the request as "l".
            if(service.equalsIgnoreCase("IMPORT_CONTACTS"))
            {
                int step = Tools.stringToInt(httpRequest.getParameter("step"));
                int liid = Tools.stringToInt(httpRequest.getParameter("liid"));
                BusinessPartnersList l = new BusinessPartnersList(session, liid);
                this.httpRequest.setAttribute("l", l);

                if(step == 0)
                {
                    this.pageName = "businesspartnerslists/upload_contacts_1.jsp";
                    this.page = "templates/emptywindow.jsp";
                }                    
					 
                if(step == 1)
                {
                    // The uploaded sheet is opened and stored as "ex" so the mapping page can show
                    // its columns.
                    FileUploader upload = new FileUploader(session, httpRequest);
                    String file = upload.doUpload() ? upload.getTempFileName() : "";
                    SimpleExcelSheetReader sheet = new SimpleExcelSheetReader(file);
                    this.httpRequest.setAttribute("ex", sheet);
							
                    this.page = "templates/wizard.jsp";

                    HTMLWindow tabs = new HTMLWindow();
                    tabs.addTab("MAP_COLUMNS", "MSG_MAP_COLUMNS", "businesspartnerslists/upload_contacts_2.jsp");
							
                    this.httpRequest.setAttribute("topforms", tabs);
							
                    HTMLToolBar toolBar = new HTMLToolBar();
                    toolBar.addButton("arrowr-s.gif", "save()", canEdit, "NEXT");
                    this.httpRequest.setAttribute("toolBar", toolBar);
                    this.httpRequest.setAttribute("onload", "");
							
                    // The temporary file path is passed on to the mapping page, and step 2 reads
                    // it back from the "file" request parameter, so the mapping form must post it.
                    this.httpRequest.setAttribute("file", file);
                }                    

                // Step 2 is the only import step that changes data, and changesLists checks it for
                // the write right.
                if(step == 2) importContacts(l);
            }
        }
					
            // Set on every path, including the no-access branch, because all templates read these
            // attributes.
            request.setAttribute("Edit", canEdit);
            request.setAttribute("pageName", pageName);
            request.setAttribute("pageTitle", pageTitle);
            request.setAttribute("lastservice", service);
			
        return page;
    }
	
    //Services that change a list or its contacts: they need the right to write lists
    private boolean changesLists()
    {
        // Reads the parameters itself because it runs before handleRequest has stored the service.
        // A missing service becomes an empty string that matches no changing service.
        String service = Tools.chkNull(httpRequest.getParameter("service"));
        int step = Tools.stringToInt(httpRequest.getParameter("step"));

        // Only the steps that write are listed: NEW step 0 only shows the form, and
        // SELECT_CONTACTS steps 0 to 2 and 5 only show or close windows.
        return service.equalsIgnoreCase("SAVE") || service.equalsIgnoreCase("DELETE") || service.equalsIgnoreCase("REMOVE_CONTACTS")
            || service.equalsIgnoreCase("SELECT_CONTACTS_COPY_ALL") || (service.equalsIgnoreCase("NEW") && step == 1)
            || (service.equalsIgnoreCase("SELECT_CONTACTS") && (step == 3 || step == 4)) || (service.equalsIgnoreCase("IMPORT_CONTACTS") && step == 2);
    }

    public void listUser()
    {
        this.pageName = "businesspartnerslists/list.jsp";
        this.page = "templates/emptywindow.jsp";
        this.httpRequest.setAttribute("owner", this.session.getUser());
        this.httpRequest.setAttribute("query", buildListQuery());
        this.httpRequest.setAttribute("command", "editBusinessPartnersList");
    }
		
    //Armar query para las listas
    private Query buildListQuery()
    {
        // Each filter is read through chkNull, so an absent parameter becomes an empty string and
        // adds no condition.
        String code = Tools.chkNull(this.httpRequest.getParameter("code"));
        String sumary = Tools.chkNull(this.httpRequest.getParameter("sumary"));
        String owner = Tools.chkNull(this.httpRequest.getParameter("owner"));
        // ACTIVE is added only when true, so an unticked box lists active and inactive lists alike
        // rather than only inactive ones.
        boolean active = Tools.stringToBoolean(this.httpRequest.getParameter("active"));
		
        // The base statement comes from the lists collection; the conditions and sort field are
        // then added on the Query.
        BusinessPartnersLists l = new BusinessPartnersLists(this.session);
        Query query = new Query(this.session, l.loadAllQuery());

        if(active) query.add("ACTIVE", active);

        // Text filters count only if they hold something besides whitespace; a code of "  " adds
        // no condition, while a non-blank value is passed as typed.
        if(code.trim().length() > 0) query.add("CODE", code);
        if(sumary.trim().length() > 0) query.add("SUMARY", sumary);

        if(owner.trim().length() > 0) query.add("OWNER", owner);

        //ORDENAMIENTO POR COLONNA
        String sort = Tools.chkNull(this.httpRequest.getParameter("sort"));
        String order = Tools.chkNull(this.httpRequest.getParameter("order"));
        // Sorting applies only when the grid sends a column in "sort"; "order" goes along as
        // given, even when empty.
        if(sort.trim().length() > 0) query.setSortField(sort, order);
			
        return query;
    }
	
    /**
     * Shows one list in the standard window template with its audit data and page scripts; onload
     * is a script the page runs when it opens, empty for a plain view.
     */
    private void showList(BusinessPartnersList l, String onload)
    {
        // The window title is the list's own toString value.
        this.pageTitle = l.toString();
        this.httpRequest.setAttribute("audit", l.getAudit());
        this.httpRequest.setAttribute("onload", onload);
        this.httpRequest.setAttribute("l", l);
        this.page = "templates/window.jsp";
        this.httpRequest.setAttribute("pageconfiguration", "businesspartnerslists/pageconfiguration.jsp");
        this.httpRequest.setAttribute("jscript", "businesspartnerslists/js.jsp");
    }
	
    /**
     * Returns the list's contacts as {"total":n,"rows":[...]} JSON for a grid, with every text
     * field escaped for JSON strings.
     */
    private void listContacts()
    {
        int liid = Tools.stringToInt(this.httpRequest.getParameter("liid"));
        BusinessPartnersList l = new BusinessPartnersList(this.session, liid);
		
        StringBuffer buffer = new StringBuffer();
		
        buffer.append("{\"total\":" + Integer.toString(l.getContactsCount()) + ",\"rows\":[");

        // The loop bound is read from the list on each pass and matches the total written above.
        for(int i = 0; i < l.getContactsCount(); i++)
        {
            BusinessPartnersListContact c = l.getContact(i);

            if(i > 0) buffer.append(",");

            // The row id joins contact id and type with a dash, e.g. contact 7 of type 1 gives
            // "7-1"; removeContacts splits ids in this same form.
            buffer.append("{\"id\":\"" + Integer.toString(c.getId()) +
                "-" +
                Integer.toString(c.getType()) + 
                "\",");

            buffer.append("\"contact\":\"" + Tools.stringToJSONString(c.getLongName()) + "\",");
            buffer.append("\"email\":\"" + Tools.stringToJSONString(c.getEmail()) + "\",");
            buffer.append("\"phone\":\"" + Tools.stringToJSONString(c.getPhone()) + "\",");
            // The robinson flag is sent as the character that booleanToUnicodeCharacter returns,
            // not as a JSON boolean.
            buffer.append("\"robinson\":\"" + Tools.booleanToUnicodeCharacter(c.isRobinson()) + "\"}");
        }
		
        buffer.append("]}");

        page = HTMLTools.jsonResponse(this.httpRequest, buffer.toString());

    }
	
    /**
     * Returns the mailings linked to the list in the same total-and-rows JSON shape as
     * listContacts.
     */
    private void listMailings()
    {
        int liid = Tools.stringToInt(this.httpRequest.getParameter("liid"));
        BusinessPartnersList l = new BusinessPartnersList(this.session, liid);
		
        Mailings ms = l.getMailings();
			
        StringBuffer buffer = new StringBuffer();
		
        buffer.append("{\"total\":" + Integer.toString(ms.getCount()) + ",\"rows\":[");

        for(int i = 0; i < ms.getCount(); i++)
        {
            Mailing m = ms.getItem(i);

            if(i > 0) buffer.append(",");

            // Commas go only between rows, so an empty collection gives {"total":0,"rows":[]}.
            buffer.append("{\"id\":\"" + Integer.toString(m.getId()) + "\",");

            buffer.append("\"code\":\"" + Tools.stringToJSONString(m.getCode()) + "\",");
            buffer.append("\"state\":\"" + Tools.stringToJSONString(m.getState().toString()) + "\",");
            buffer.append("\"sumary\":\"" + Tools.stringToJSONString(m.getSumary()) + "\",");
            buffer.append("\"subject\":\"" + Tools.stringToJSONString(m.getSubject()) + "\",");
            buffer.append("\"owner\":\"" + Tools.stringToJSONString(m.getUser().toString()) + "\",");
            buffer.append("\"sent\":\"" + m.getSent().toLongString() + "\"}");
        }
		
        buffer.append("]}");

        page = HTMLTools.jsonResponse(this.httpRequest, buffer.toString());
    }
	
    /**
     * Builds the person search used by the contact picker and by SELECT_CONTACTS_COPY_ALL from the
     * request's filter parameters.
     */
    private Query buildContactsQuery()
    {
        String code = Tools.chkNull(this.httpRequest.getParameter("code"));
        boolean active = Tools.stringToBoolean(this.httpRequest.getParameter("active"));
        String name = Tools.chkNull(this.httpRequest.getParameter("name"));
        String territory = Tools.chkNull(this.httpRequest.getParameter("territory"));

        boolean supplier = Tools.stringToBoolean(this.httpRequest.getParameter("supplier"));
        boolean manufacturer = Tools.stringToBoolean(this.httpRequest.getParameter("manufacturer"));
        boolean competitor = Tools.stringToBoolean(this.httpRequest.getParameter("competitor"));
		
        boolean partner = Tools.stringToBoolean(this.httpRequest.getParameter("partner"));
        boolean customer = Tools.stringToBoolean(this.httpRequest.getParameter("customer"));

        String city = Tools.chkNull(this.httpRequest.getParameter("city"));
        String region = Tools.chkNull(this.httpRequest.getParameter("region"));
        String postalcode = Tools.chkNull(this.httpRequest.getParameter("postalcode"));
        String country = Tools.chkNull(this.httpRequest.getParameter("country"));
			
        BusinessPartners q = new BusinessPartners(this.session);
        Query query = new Query(this.session, q.loadAllPersonsQuery());

        if(code.trim().length() > 0) query.add("CODE", code);
			
        // Unlike the other flags, ACTIVE is always added, so an unticked box asks for inactive
        // persons only instead of dropping the condition.
        query.add("ACTIVE", active);

        if(name.trim().length() > 0) query.add("NAME", name);	

        // Each role flag narrows the search only when ticked; ticking both supplier and customer
        // adds both conditions to the same query.
        if(supplier) query.add("SUPPLIER", supplier);
        if(manufacturer) query.add("MANUFACTURER", manufacturer);
        if(competitor) query.add("COMPETITOR", competitor);

        if(customer) query.add("CUSTOMER", customer);
        if(partner) query.add("PARTNER", partner);

        // Territory is checked with isEmpty, not trim, so a value of only spaces is still added as
        // a filter.
        if(!territory.isEmpty()) query.add("TERRITORY", territory);

        if(city.trim().length() > 0) query.add("CITY", city);
        if(region.trim().length() > 0) query.add("REGION", region);
        if(postalcode.trim().length() > 0) query.add("POSTAL_CODE", postalcode);
        if(country.trim().length() > 0) query.add("COUNTRY", country);

		
        String sort = Tools.chkNull(this.httpRequest.getParameter("sort"));
        String order = Tools.chkNull(this.httpRequest.getParameter("order"));

        if(sort.trim().length() > 0) query.setSortField(sort, order);
			
        return query;
    }
	
    /**
     * Builds the relation search for the picker's second grid; it follows buildContactsQuery,
     * including the always-added ACTIVE condition.
     */
    private Query buildRelationsQuery()
    {
        boolean active = Tools.stringToBoolean(this.httpRequest.getParameter("active"));
        String name = Tools.chkNull(this.httpRequest.getParameter("name"));

        String organization = Tools.chkNull(this.httpRequest.getParameter("organization"));

        String city = Tools.chkNull(this.httpRequest.getParameter("city"));
        String region = Tools.chkNull(this.httpRequest.getParameter("region"));
        String postalcode = Tools.chkNull(this.httpRequest.getParameter("postalcode"));
        String country = Tools.chkNull(this.httpRequest.getParameter("country"));
			
        BusinessPartners p = new BusinessPartners(this.session);
        Query query = new Query(this.session, p.loadAllRelationsQuery());

        query.add("ACTIVE", active);
			
        if(name.trim().length() > 0) query.add("NAME", name);	

        // Organization, like territory above, is added whenever it is non-empty, even if it is
        // only spaces.
        if(!organization.isEmpty()) query.add("ORGANIZATION", organization);

        if(city.trim().length() > 0) query.add("CITY", city);
        if(region.trim().length() > 0) query.add("REGION", region);
        if(postalcode.trim().length() > 0) query.add("POSTAL_CODE", postalcode);
        if(country.trim().length() > 0) query.add("COUNTRY", country);
			
        String sort = Tools.chkNull(this.httpRequest.getParameter("sort"));
        String order = Tools.chkNull(this.httpRequest.getParameter("order"));
			
        if(sort.trim().length() > 0) query.setSortField(sort, order);
			
        return query;
    }
	
    /**
     * Runs the contact picker for list "liid". Step 0 opens it, steps 1 and 2 page the person and
     * relation grids, steps 3 and 4 add the ticked persons or relations, and step 5 closes the
     * window.
     */
    private void contactsManager()
    {
        int liid = Tools.stringToInt(httpRequest.getParameter("liid"));
        BusinessPartnersList l = new BusinessPartnersList(this.session, liid);
			
        // The list is loaded before the step is known, so every step, even the close in step 5,
        // loads it first.
        int step = Tools.stringToInt(httpRequest.getParameter("step"));

        if(step == 0)
        {
            this.pageName = "businesspartnerslists/contacts_manager.jsp";
            this.page = "templates/emptywindow.jsp";
            this.httpRequest.setAttribute("onload", "");
            this.httpRequest.setAttribute("l", l);
            // Column headers for both grids are built from the same queries the pagers later run,
            // so the headers match the rows returned in steps 1 and 2.
            this.httpRequest.setAttribute("headers", HTMLTools.getEASYUIQueryHeaders(this.application, 
                    this.session, 
                    buildContactsQuery()));
					
            this.httpRequest.setAttribute("headers1", HTMLTools.getEASYUIQueryHeaders(this.application, 
                    this.session, 
                    buildRelationsQuery()));
        }

        // Step 1 pages the person search; step 2 below does the same for relations.
        if(step == 1)
        {
	  int pg = Tools.stringToInt(this.httpRequest.getParameter("page"));
	  int rows = Tools.stringToInt(this.httpRequest.getParameter("rows"));

	  this.httpRequest.setAttribute("pg", pg);
	  this.httpRequest.setAttribute("rows", rows);
	  this.httpRequest.setAttribute("query", buildContactsQuery());

	  this.pageName = "miscellaneous/display_virtual_query_pager.jsp";
	  this.page = "templates/json_page.jsp";					
        }

        if(step == 2)
        {
	  int pg = Tools.stringToInt(this.httpRequest.getParameter("page"));
	  int rows = Tools.stringToInt(this.httpRequest.getParameter("rows"));

	  this.httpRequest.setAttribute("pg", pg);
	  this.httpRequest.setAttribute("rows", rows);
	  this.httpRequest.setAttribute("query", buildRelationsQuery());

	  this.pageName = "miscellaneous/display_virtual_query_pager.jsp";
	  this.page = "templates/json_page.jsp";					
        }

        if(step == 3)
        {
	  String ids;
	  // Ids arrive separated by semicolons, e.g. "3;8"; an empty or missing parameter adds
	  // nothing, but the reply still reports success.
	  if(!(ids = Tools.chkNull(httpRequest.getParameter("ids"))).isEmpty())
	  {
	      String[] contactids = Tools.stringToStringArray(ids, ';');
	      for(int i = 0; i < contactids.length; i++)
	      {
	          // Each id is added as a PERSON contact; step 4 repeats this with RELATION, so the
	          // two grids must post to the matching step.
	          l.addContactId(Tools.stringToInt(contactids[i]), BusinessPartnersList.PERSON);
	      }
	  }
		    
	  page = HTMLTools.jsonResponse(this.httpRequest, "{\"result\":true}");
        }

        if(step == 4)
        {
	  String ids;
	  if(!(ids = Tools.chkNull(httpRequest.getParameter("ids"))).isEmpty())
	  {
	      String[] contactids = Tools.stringToStringArray(ids, ';');
	      for(int i = 0; i < contactids.length; i++)
	      {
	          l.addContactId(Tools.stringToInt(contactids[i]), BusinessPartnersList.RELATION);
	      }
	  }
		    
	  page = HTMLTools.jsonResponse(this.httpRequest, "{\"result\":true}");
        }

        // Only closes the picker window named "CONTACTS"; nothing is saved here.
        if(step == 5)
        {
            page = HTMLTools.closeWindow(this.httpRequest, "CONTACTS");					
        }
    }
	
    //Una persona por fila (tras la de titulos), con los campos que indican las columnas
    private void importContacts(BusinessPartnersList l)
    {
        // Reopens the file uploaded in step 1 from the path posted back as "file", and reads only
        // the first sheet.
        SimpleExcelSheetReader sheet = new SimpleExcelSheetReader(Tools.chkNull(httpRequest.getParameter("file")));
        // Counts contacts that were saved and added, and decides below between the refresh and the
        // nothing-to-do message.
        int imported = 0;

        // Row 0 is the header row, so data starts at row 1.
        for(int row = 1; row < sheet.getRowsCount(0); row++)
        {
            BusinessPartner bp = new BusinessPartner(session);
            bp.setPerson(true);
            boolean empty = true;

            // Columns are read left to right until the first empty header cell, so any column
            // after a blank header is ignored.
            for(int col = 0; !sheet.read(0, 0, col).isEmpty(); col++)
            {
                // The mapping page sends a target field per column as "column0", "column1" and so
                // on. For headers "Name","Mail" mapped to FIRST_NAME and EMAIL, a row "Ana","a@x"
                // becomes a person with that first name and primary email.
                String field = Tools.chkNull(httpRequest.getParameter("column" + col));
                String value = sheet.read(0, row, col).trim();
                // A row counts as data only if a mapped column holds a non-blank value; values in
                // unmapped columns are read but ignored.
                if(!field.isEmpty() && !value.isEmpty()) empty = false;

                // Separate ifs let each column set at most one field; if two columns map to the
                // same field, the later column wins.
                if(field.equals("FIRST_NAME")) bp.getPersonsData().setFirstName(value);
                if(field.equals("LAST_NAME")) bp.getPersonsData().setLastName(value);
                if(field.equals("EMAIL")) bp.setPrimaryEmail(value);
                if(field.equals("PHONE")) bp.setPrimaryTelephoneNumber(value);
                if(field.equals("MOBILE")) bp.setPrimaryMobileNumber(value);
            }

            // Empty rows are skipped before saving, and a person is added to the list only when
            // its save succeeds, so failed rows are dropped silently.
            if(!empty && bp.save())
            {
                // Imported people are always added as PERSON contacts using the id assigned by
                // save.
                l.addContactId(bp.getId(), BusinessPartnersList.PERSON);
                imported++;
            }
        }

        // With at least one import the list window "BPL"+id is refreshed and the import window
        // closes; otherwise a translated "nothing to do" message is shown before closing.
        if(imported > 0) page = HTMLTools.refreshParentAndCloseWindow(httpRequest, "IMPORT_CONTACTS", "BPL" + Integer.toString(l.getId()));
        else page = HTMLTools.showMessageAndCloseWindow(httpRequest, application.translate(session, "IMPORT_CONTACTS"),
                application.translate(session, "MSG_NOTHING_TO_DO"), "IMPORT_CONTACTS");
    }

    /**
     * Removes the contacts whose ids are posted as "ids" from list "liid" and always replies
     * {"result":true}.
     */
    private void removeContacts()
    {
        int liid = Tools.stringToInt(this.httpRequest.getParameter("liid"));
        BusinessPartnersList l = new BusinessPartnersList(session, liid);

        String ids;
        if(!(ids = Tools.chkNull(this.httpRequest.getParameter("ids"))).isEmpty())
        {
          String[] contactids = Tools.stringToStringArray(ids, ';');
          for(int i = 0; i < contactids.length; i++)
          {
              // Each entry is an "id-type" pair as built by listContacts; "7-1" removes contact 7
              // of type 1, because the same id can appear under different types.
              String[] cids = Tools.stringToStringArray(contactids[i], '-');
              l.removeContact(Tools.stringToInt(cids[0]), Tools.stringToInt(cids[1]));
          }
        }
		    
        page = HTMLTools.jsonResponse(this.httpRequest, "{\"result\":true}");
    }	
}
