/*
 * Serves the lead screens: after a permission check, handleRequest dispatches on the service
 * parameter to list, create, show, save, delete, print, log activity on, or change the state of a
 * lead. It returns the name of the view template to render. fillLead copies form fields into a
 * Lead, and every page showing one lead goes through showLead. The SET_* services go through
 * changeState, which can also create a sales opportunity or business partners. These helpers share
 * instance fields with handleRequest, such as httpRequest, view and editable, so they must run
 * inside it; synchronized keeps concurrent requests from sharing those fields.
 */
package com.lanvinix.site.beans.web;

import com.lanvinix.crm.Address.Address;
import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.crm.BusinessPartner.BusinessPartnerRelation;
import com.lanvinix.crm.Lead.Lead;
import com.lanvinix.crm.Lead.Leads;
import com.lanvinix.crm.SalesOpportunity.SalesOpportunity;
import com.lanvinix.crm.User.Rights;
import com.lanvinix.dao.Query;
import com.lanvinix.session.Application;
import com.lanvinix.session.Session;
import com.lanvinix.site.beans.html.HTMLToolBar;
import com.lanvinix.site.beans.html.HTMLTools;
import com.lanvinix.site.beans.html.HTMLWindow;
import com.lanvinix.site.http.RequestHandler;
import com.lanvinix.util.Tools;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class LeadController implements RequestHandler {

	// -- properties

	private String service = null;
	private String pageName = "";
	private String view = "";

	private PageContext pageCtx;
	private HttpServletRequest httpRequest;

	private Session session;
	private Application application;

	/**
	 * Reset to true on every request; showLead may clear it, and its final value reaches the view
	 * as Edit only after the service branch has run.
	 */
	private boolean editable = true;

	// -- Constructor
	public LeadController() {
	}

	// -- RequestHandler implementation
	@Override
	synchronized public String handleRequest(PageContext ctx, HttpServletRequest request) throws Exception {
		// beginning default values
		editable = true;
		// end default values

		this.pageCtx = ctx;
		this.httpRequest = request;
		this.session = (Session) ctx.getAttribute("pSession", PageContext.SESSION_SCOPE);
		this.application = (Application) ctx.getAttribute("pApplication", PageContext.APPLICATION_SCOPE);

		// -- Validate permissions
		if (!this.session.getUser().canView(Rights.LEADS) || !this.session.getModules().features.isMarketing()) {
			// Access needs both the view right on leads and the marketing feature. Without them,
			// only pageName is set and the no-access page is returned before any service is read.
			this.pageName = "login/no_access.jsp";
			this.view = "templates/blankwindow.jsp";
			request.setAttribute("pageName", this.pageName);
			return this.view;
		}

		this.service = request.getParameter("service");

		if (this.service == null) {
			this.service = "";
		}
		if (this.service.equalsIgnoreCase("LIST")) {
			int step = Tools.stringToInt(this.httpRequest.getParameter("step"));
			if (step == 0) {
				this.pageName = "leads/list.jsp";
				this.view = "templates/emptywindow.jsp";

				this.httpRequest.setAttribute("query", loadFilter());
				this.httpRequest.setAttribute("command", "editLead");
				Hashtable<String, String> xrefs = new Hashtable<String, String>();
				// Filter names sit between semicolons, and price is always excluded. A filter
				// passed in the request is excluded too; for example, responsible=5 and state=2
				// give ;price;;responsible;;state;.
				String excludedFilters = ";price;";
				if (!Tools.chkNull(this.httpRequest.getParameter("responsible")).isEmpty()) {
					excludedFilters += ";responsible;";
				}
				// A state sent in the request fixes that filter, so the state combobox is offered
				// only when no state was sent; the status combobox is always offered.
				if (!Tools.chkNull(this.httpRequest.getParameter("state")).isEmpty()) {
					excludedFilters += ";state;";
				} else {
					xrefs.put("state", this.session.getXRefs(97).getComboboxForFilterForm(this.application, "state"));
				}
				xrefs.put("status", this.session.getXRefs(98).getComboboxForFilterForm(this.application, "status"));
				this.httpRequest.setAttribute("excludedFilters", excludedFilters);
				this.httpRequest.setAttribute("xrefs", xrefs);
			}
			if (step == 1) {
				this.httpRequest.setAttribute("query", loadFilter());
				this.pageName = "miscellaneous/display_virtual_query_pager.jsp";
				this.view = "templates/json_page.jsp";
			}
		}
		if (this.service.equalsIgnoreCase("NEW")) {
			int step = Tools.stringToInt(this.httpRequest.getParameter("step"));
			if (step == 0) {
				// editable is still true at this point, so the wizard's NEXT button is always
				// enabled.
				this.view = "templates/wizard.jsp";
				HTMLWindow frames = new HTMLWindow();
				frames.addTab("NEW_LEAD", "NEW_LEAD", "leads/new.jsp");
				this.httpRequest.setAttribute("topforms", frames);

				HTMLToolBar toolBar = new HTMLToolBar();
				toolBar.addButton("arrowr-s.gif", "save()", this.editable, "NEXT");
				this.httpRequest.setAttribute("toolBar", toolBar);

				this.httpRequest.setAttribute("onload", "");
			}
			if (step == 1) {
				Lead lead = new Lead(this.session);
				// fillLead copies every form field before saving, so the new lead holds what the
				// wizard posted.
				fillLead(lead);
				if (lead.save()) {
					this.application.getUpdateManager().resetLeadsTimestamp();

					// On success the script opens the new lead by its id, refreshes the list and
					// closes the NEW_LEAD window opened in step 0.
					String script = "<script>\n";
					script += "editLead(" + Integer.toString(lead.getId()) + ");\n";
					script += "refreshContents();\n";
					script += "window.top.closeWindow('NEW_LEAD');\n";
					script += "</script>\n";
					this.view = HTMLTools.drawString(this.httpRequest, script);
				} else {
					// On failure the lead is shown again with its unsaved values, and the error
					// message is escaped for HTML because it sits inside a quoted script argument.
					String onLoad = "error('MSG_OPERATION_CANCELED','" + Tools.stringToHtmlString(lead.getLastError().getMessage()) + "');";
					showLead(lead, onLoad);
				}
			}
		}
		if (this.service.equalsIgnoreCase("EDIT")) {
			int leid = Tools.stringToInt(this.httpRequest.getParameter("leid"));
			Lead lead = new Lead(this.session, leid);
			showLead(lead, "");
		}
		if (this.service.equalsIgnoreCase("SAVE")) {
			int leid = Tools.stringToInt(this.httpRequest.getParameter("leid"));
			// The stored lead is loaded and then overwritten with what fillLead reads from the
			// request.
			Lead object = new Lead(this.session, leid);
			fillLead(object);
			String json = "";
			if (object.save()) {
				this.application.getUpdateManager().resetLeadsTimestamp();
				json = "{\"result\":true,\"object\":" + object.toJSON() + "}";
				this.view = HTMLTools.jsonResponse(this.httpRequest, json);
			} else {
				// The error JSON is built by hand: the code is inserted as is, while the
				// description is translated for the session and escaped as a JSON string.
				json = "{\"result\":false,\"error\":{\"code\":\"" + object.getLastError().getCode() + "\",\"description\":\""
						+ Tools.stringToJSONString(this.application.translate(this.session, object.getLastError().getDescription())) + "\"}}";
				this.view = HTMLTools.jsonResponse(this.httpRequest, json);
			}
		}
		if (this.service.equalsIgnoreCase("DELETE")) {
			int leid = Tools.stringToInt(this.httpRequest.getParameter("leid"));
			Lead lead = new Lead(this.session, leid);
			if (lead.delete()) {
				this.application.getUpdateManager().resetLeadsTimestamp();
				// A successful delete refreshes the parent and closes the window named LEAD plus
				// the id; for example, leid=42 closes LEAD42.
				this.view = HTMLTools.refreshParentAndCloseWindow(this.httpRequest, "LEAD" + Integer.toString(leid), "");
			} else {
				String onLoad = "error('MSG_OPERATION_CANCELED','" + Tools.stringToHtmlString(lead.getLastError().getMessage()) + "');";
				showLead(lead, onLoad);
			}
		}
		if (this.service.equalsIgnoreCase("ACTIVITY_LOG")) {
			int step = Tools.stringToInt(this.httpRequest.getParameter("step"));
			int leid = Tools.stringToInt(this.httpRequest.getParameter("leid"));
			// The lead is loaded for every step. Step 0 shows its log, step 1 shows the form for a
			// new entry, and step 2 appends the posted text, saves and closes the ACTIVITY_LOG
			// window.
			Lead lead = new Lead(this.session, leid);
			if (step == 0) {
				this.pageName = "leads/activity_log.jsp";
				this.httpRequest.setAttribute("lead", lead);
				this.view = "templates/emptywindownoscrollable.jsp";
			}
			if (step == 1) {
				this.pageName = "leads/add_activity_log.jsp";
				this.httpRequest.setAttribute("lead", lead);
				this.view = "templates/emptywindow.jsp";
			}
			if (step == 2) {
				String log = Tools.chkNull(this.httpRequest.getParameter("log"));
				lead.addActivityLog(log);
				lead.save();
				this.view = HTMLTools.refreshParentAndCloseWindow(this.httpRequest, "ACTIVITY_LOG", "");
			}
		}
		// Each state service passes a fixed state id to changeState; SET_DISQUALIFIED passes 5 and
		// SET_TO_QUALIFIED_PROSPECT passes 6.
		if (this.service.equalsIgnoreCase("SET_TO_NOT_ATTEMPTED")) {
			changeState(1);
		}
		if (this.service.equalsIgnoreCase("SET_TO_ATTEMPTED")) {
			changeState(2);
		}
		if (this.service.equalsIgnoreCase("SET_TO_CONTACTED")) {
			changeState(3);
		}
		if (this.service.equalsIgnoreCase("SET_TO_NEW_OPPORTUNITY")) {
			changeState(4);
		}
		if (this.service.equalsIgnoreCase("SET_TO_QUALIFIED_PROSPECT")) {
			changeState(6);
		}
		if (this.service.equalsIgnoreCase("SET_DISQUALIFIED")) {
			changeState(5);
		}
		if (this.service.equalsIgnoreCase("PRINT")) {
			int leid = Tools.stringToInt(this.httpRequest.getParameter("leid"));
			Lead object = new Lead(this.session, leid);
			this.httpRequest.setAttribute("lead", object);
			this.pageName = "reports/r_lead.jsp";
			this.view = "templates/report.jsp";
		}

		/** **************************************************************************************** */
		// security settings (customize for module)
		/** **************************************************************************************** */

		// send security settings to the view.
		request.setAttribute("Edit", editable);

		/** **************************************************************************************** */
		// General page settings (customize for module)
		/** **************************************************************************************** */

		request.setAttribute("pageName", this.pageName);
		request.setAttribute("lastservice", this.service);

		return this.view;
	}

	/** ***************************************************************************************** */
	// loadFilter
	/** ***************************************************************************************** */
	/**
	 * It builds a query using the query filter sent in http parameters.
	 */
	public Query loadFilter() {
		Query query = new Query(this.session, new Leads(this.session).loadAllQuery());
		query.addHTTPParameters(this.httpRequest);
		return query;
	}

	/**
	 * Displays the lead with the onload javascript given.
	 * 
	 * @param lead
	 * @param onLoad
	 */
	private void showLead(Lead lead, String onLoad) {
		// Sets everything the window template needs for one lead; the caller's onLoad becomes the
		// onload attribute and is empty for a plain display.
		this.httpRequest.setAttribute("audit", lead.getAudit());
		this.httpRequest.setAttribute("onload", onLoad);
		this.httpRequest.setAttribute("lead", lead);
		this.view = "templates/window.jsp";
		this.httpRequest.setAttribute("jscript", "leads/js.jsp");
		this.httpRequest.setAttribute("pageconfiguration", "leads/pageconfiguration.jsp");
		// a lead turned into an opportunity, or not owned by the user, is read-only.
		if (lead.getStateId() == 4 || !lead.isMine()) {
			// handleRequest sets the Edit attribute only after the service has run, so clearing
			// this here makes the whole page read-only for this request.
			this.editable = false;
		}
	}

	/**
	 * Fills a lead with the data sent in http parameters.
	 * 
	 * @param lead
	 */
	private void fillLead(Lead lead) {
		// Every field is overwritten, so a parameter missing from the request replaces the stored
		// value with whatever Tools.chkNull, Tools.stringToInt or HTMLTools.getHiddenValue return
		// for it.
		lead.setFirstName(Tools.chkNull(this.httpRequest.getParameter("firstname")));
		lead.setLastName(Tools.chkNull(this.httpRequest.getParameter("lastname")));
		lead.setOrganization(Tools.chkNull(this.httpRequest.getParameter("organization")));
		// Reference ids are read through HTMLTools.getHiddenValue rather than as plain parameters.
		lead.setCampaignId(HTMLTools.getHiddenValue(this.httpRequest, "campaign"));
		lead.setPartnerId(HTMLTools.getHiddenValue(this.httpRequest, "partner"));
		lead.setProductId(HTMLTools.getHiddenValue(this.httpRequest, "product"));
		lead.setChannelId(HTMLTools.getHiddenValue(this.httpRequest, "channel"));
		lead.setDescription(Tools.chkNull(this.httpRequest.getParameter("description")));
		lead.setStreet(Tools.chkNull(this.httpRequest.getParameter("street")));
		lead.setPhone(Tools.chkNull(this.httpRequest.getParameter("phone")));
		lead.setEmail(Tools.chkNull(this.httpRequest.getParameter("email")));
		lead.setMobile(Tools.chkNull(this.httpRequest.getParameter("mobile")));
		lead.setCity(Tools.chkNull(this.httpRequest.getParameter("city")));
		lead.setRegion(Tools.chkNull(this.httpRequest.getParameter("region")));
		lead.setFax(Tools.chkNull(this.httpRequest.getParameter("fax")));
		lead.setPostalCode(Tools.chkNull(this.httpRequest.getParameter("postalcode")));
		lead.setCountryId(Tools.stringToInt(this.httpRequest.getParameter("country")));
		lead.setSubject(Tools.chkNull(this.httpRequest.getParameter("subject")));
		lead.setCode(Tools.chkNull(this.httpRequest.getParameter("code")));
		lead.setStatusId(HTMLTools.getHiddenValue(this.httpRequest, "status"));
	}

	/**
	 * It changes the lead state. It automatically creates an activity log as well as business partners or opportunities.
	 * 
	 * @param leadStateId
	 */
	private void changeState(int leadStateId) {
		SalesOpportunity opportunity = null;
		int leid = Tools.stringToInt(this.httpRequest.getParameter("leid"));
		Lead lead = new Lead(this.session, leid);
		// Posted form values are applied first, so a state change also saves any edits made on the
		// page.
		fillLead(lead);
		// The log text is built before setStateId, so the first lookup still yields the old
		// state's label; for example, changing 2 to 3 logs the labels of states 2 and 3.
		lead.addActivityLog("Status changed from " + this.session.getXRef(97, lead.getStateId()).toString() + " to "
				+ this.session.getXRef(97, leadStateId).toString());
		lead.setStateId(leadStateId);
		// States 1 to 3 keep the lead active, while 4, 5 and 6 archive it. An id outside 1 to 6 is
		// set on the object but never saved.
		switch (leadStateId) {
		case 1:
		case 2:
		case 3:
			lead.setArchived(false);
			lead.save();
			break;
		case 4:
			lead.setArchived(true);
			// The opportunity is built from the lead only if the save succeeded, and the script
			// below uses its id.
			if (lead.save()) {
				opportunity = new SalesOpportunity(lead);
			}
			break;
		case 5:
			lead.setArchived(true);
			lead.save();
			break;
		case 6:
			lead.setArchived(true);
			// If the archived lead cannot be saved, no business partner records are created.
			if (!lead.save()) {
				break;
			}
			// automatic creation of a business partner for person.
			BusinessPartner person = new BusinessPartner(this.session);
			person.setPerson(true);
			// The person is saved as soon as it is marked a person, before its details and address
			// are filled, and saved again after each stage.
			person.save();
			person.setProspect(true);
			person.getPersonsData().setFirstName(lead.getFirstName());
			person.getPersonsData().setLastName(lead.getLastName());
			person.setPrimaryTelephoneNumber(lead.getPhone());
			person.setPrimaryMobileNumber(lead.getMobile());
			person.setPrimaryFaxNumber(lead.getFax());
			person.setPrimaryEmail(lead.getEmail());
			person.save();
			// and then the address for the person (one main only)
			Address address = person.getMainAddress();
			address.setStreet(lead.getStreet());
			address.setCity(lead.getCity());
			address.setISOCountryId(lead.getCountryId());
			address.setPostalCode(lead.getPostalCode());
			address.setRegion(lead.getRegion());
			address.setState(lead.getState());
			// The address is linked through person.getId(), which is read after the person has
			// been saved; the person then points back to the address through its main address id.
			address.setBusinessPartnerId(person.getId());
			address.save();
			person.setMainAddressId(address.getId());
			person.save();

			// and then the creation of the company, if exists.
			if (!lead.getOrganization().isEmpty()) {
				// This runs only when the lead has an organization; the relation saved below
				// places the new person as child under the new company as parent.
				BusinessPartner company = new BusinessPartner(this.session);
				company.setOrganization(true);
				company.setProspect(true);
				company.save();
				company.getOrganizationsData().setName1(lead.getOrganization());
				company.save();
				BusinessPartnerRelation relation = new BusinessPartnerRelation(this.session);
				relation.setChildBusinessPartnerId(person.getId());
				relation.setRoleId(1);
				relation.setTypeId(2);
				relation.setParentBusinessPartnerId(company.getId());
				relation.save();
			}
			break;
		default:
			break;
		}

		// Whatever the saves returned, the leads timestamp is reset and the page reloads the lead
		// through the EDIT service. When an opportunity was created, its editor is opened first.
		String script = "<script>\n";
		if (opportunity != null) {
			script += "editSalesOpportunity(" + Integer.toString(opportunity.getId()) + ");\n";
		}
		this.application.getUpdateManager().resetLeadsTimestamp();
		script += "location.href='ftrack?action=LeadController&service=EDIT&leid=" + Integer.toString(leid) + "';\n";
		script += "</script>\n";
		this.view = HTMLTools.drawString(this.httpRequest, script);
	}
}
