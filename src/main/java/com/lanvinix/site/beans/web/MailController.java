/*
 * Serves the mail screens of the web app by dispatching on the "service" request parameter to
 * list, create, edit, save, send, view, delete and per-object list actions. handleRequest stores
 * the page context, request, session and application in instance fields, and the helper methods
 * read those fields and write pageName and resultPage back. After dispatch the page fields are
 * copied into request attributes and the result page path is returned. JSON answers (save, send,
 * delete, detail list) are passed through HTMLTools.jsonResponse, and page answers name a JSP to
 * render inside a template.
 */
package com.lanvinix.site.beans.web;

import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.crm.InteractionRecord.InteractionRecord;
import com.lanvinix.crm.InteractionRecord.InteractionRecords;
import com.lanvinix.crm.InteractionRecord.Mail;
import com.lanvinix.crm.Lead.Lead;
import com.lanvinix.crm.ObjectTypes;
import com.lanvinix.crm.PurchaseOrder.PurchaseOrder;
import com.lanvinix.crm.SalesOpportunity.SalesOpportunity;
import com.lanvinix.crm.Ticket.Ticket;
import com.lanvinix.crm.User.Rights;
import com.lanvinix.dao.Query;
import com.lanvinix.session.Application;
import com.lanvinix.session.Session;
import com.lanvinix.site.beans.html.HTMLTools;
import com.lanvinix.site.http.RequestHandler;
import com.lanvinix.util.Tools;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class MailController implements RequestHandler {

	/**
	 * Per-request state shared by handleRequest and its helpers; only editable is reset at the
	 * start of each request, and the other fields keep the last request's values until a branch
	 * overwrites them.
	 */
	private String service = null;
	private String pageName = "";
	private String pageTitle = "";
	private String pageSection = "";
	private String activeOption = "01";
	private String resultPage = "";
	private PageContext pageContext;
	private HttpServletRequest httpRequest;
	private Session session;
	private Application application;
	private boolean editable = true;
	
	@Override
	public synchronized String handleRequest(PageContext pcontext, HttpServletRequest hrequest) throws Exception{
		editable = true;
		pageContext = pcontext;
		httpRequest = hrequest;
		session =(Session) pageContext.getAttribute("pSession",PageContext.SESSION_SCOPE);
		application = (Application) pageContext.getAttribute("pApplication",PageContext.APPLICATION_SCOPE);
		service = hrequest.getParameter("service");
		pageTitle = "MAILS";
		pageSection = "MAILS";

		// Without the MAILS view right no service is dispatched and the no-access page is shown in
		// a blank window.
		if (!session.getUser().canView(Rights.MAILS)) {
			pageName = "login/no_access.jsp";
			resultPage = "templates/blankwindow.jsp";
		}else {
		
			// Turning a missing service into "" keeps the equalsIgnoreCase calls below from
			// throwing; an empty or unknown service matches no branch.
			if (service == null) service = "";
	
			if (service.equalsIgnoreCase("LIST")) this.list();
			if (service.equalsIgnoreCase("NEW")) { 
				com.lanvinix.util.Error chkResult;
				// chkConfiguration returns null when the user's mail setup is usable; otherwise
				// the returned Error is kept so its code and translated description can be shown.
				if ((chkResult = session.getUser().getMailCongifuration().chkConfiguration()) == null) {
					int obid = Tools.stringToInt(httpRequest.getParameter("obid"));
					int otid = Tools.stringToInt(httpRequest.getParameter("otid"));
					Mail email = new Mail(session);
					email.setDirectionId(Mail.OUTBOUND);
					int bpid = 0;
					
					// The loaded object decides the partner the new mail is linked to. A business
					// partner links to itself and clears obid/otid, and opportunities and purchase
					// orders give their partner. A lead only prefills To and leaves bpid at 0.
					Object obj = ObjectTypes.loadObject(session, otid, obid);
					if (obj instanceof BusinessPartner) {
						BusinessPartner bp = (BusinessPartner) obj;
						bpid = bp.getId();
						obid = 0;
						otid = 0;
					}
					else if (obj instanceof SalesOpportunity) {
						SalesOpportunity so = (SalesOpportunity) ObjectTypes.loadObject(session, otid, obid);
						bpid = so.getBusinessPartnerId();
					}
					else if (obj instanceof Ticket) {
						Ticket ticket = (Ticket) obj;
						// A ticket prefers its contact and falls back to its organization, e.g.
						// contact 0 and organization 42 gives bpid 42.
						bpid = ticket.getContactId();
						if (bpid == 0) bpid = ticket.getOrganizationId();
					}
					else if (obj instanceof PurchaseOrder) {
						PurchaseOrder po = (PurchaseOrder) obj;
						bpid = po.getBusinessPartnerId();
					}
					
					else if (obj instanceof Lead) {
						Lead lead = (Lead) obj;
						email.setTo(lead.getEmail());
					}
					
					pageName = "interactionrecords/mail.jsp";
					resultPage = "templates/emptywindow.jsp";
					// These values are strings because save() later parses parameters with the
					// same names bpid, obid and otid.
					httpRequest.setAttribute("mail", email);
					httpRequest.setAttribute("bpid", Integer.toString(bpid));
					httpRequest.setAttribute("obid", Integer.toString(obid));
					httpRequest.setAttribute("otid", Integer.toString(otid));
					httpRequest.setAttribute("onload", "");
				}
				else { //. error config
					resultPage = HTMLTools.showMessageAndCloseWindow(httpRequest, "ERROR:" + chkResult.getCode(), application.translate(session, chkResult.getDescription()), "NEW_IR");
				}
			 }
			if (service.equalsIgnoreCase("EDIT")) { 
				int irid = Tools.stringToInt(httpRequest.getParameter("irid"));
				// Loading with irid 0 gives a new mail, so a new result for a nonzero irid means
				// the requested record was not found and is refused.
				Mail email = new Mail(session, irid);
				if (email.isNew() && irid != 0) {
					pageName = "miscellaneous/illegal_operation.jsp";
					resultPage = "templates/emptywindow.jsp";
				}
				else {
					httpRequest.setAttribute("audit", email.getAudit());
					httpRequest.setAttribute("mail", email);
					httpRequest.setAttribute("jscript", "interactionrecords/js.jsp");
		
					// A sent mail opens on its own page instead of the editable mail form.
					if (email.isSent())
						pageName = "interactionrecords/mail_sent.jsp";
					else
						pageName = "interactionrecords/mail.jsp";
					resultPage = "templates/emptywindow.jsp";
					httpRequest.setAttribute("obid", "");
					httpRequest.setAttribute("otid", "");
					httpRequest.setAttribute("bpid", "");
				}
			}
			if (service.equalsIgnoreCase("SAVE")) { 
				save();
			}
			// The form fields are applied and saved before sending, so the stored record matches
			// what is sent.
			if (service.equalsIgnoreCase("SEND")) { 
				int irid = Tools.stringToInt(httpRequest.getParameter("irid"));
				Mail email = new Mail(session, irid);
				String code = "IR";
				if (!email.isNew()) {
					code += Integer.toString(email.getId());
				}
				submit(email);
				email.save();
				String json;
				if (email.send()) {
					// Called after every successful send, save or delete.
					application.getUpdateManager().resetEmailsTimestamp();
					json = "{\"result\":true}";
				}
				else json = "{\"result\":false,\"error\":" + email.getLastError().toJSON(application, session) + "}";
				resultPage = HTMLTools.jsonResponse(httpRequest, json);
			}
			if (service.equalsIgnoreCase("VIEW_EMAIL_BODY")) { 
				int irid = Tools.stringToInt(httpRequest.getParameter("irid"));
				InteractionRecord ir = new InteractionRecord(session, irid);
				resultPage = HTMLTools.drawString(httpRequest, ir.getBody());
			}
			if (service.equalsIgnoreCase("DLIST")) this.showDetailList();
			if (service.equalsIgnoreCase("DELETE")) { 
				int irid = Tools.stringToInt(httpRequest.getParameter("irid"));
				InteractionRecord ir = new InteractionRecord(session, irid);
				String json;
				if (ir.delete()) {
					application.getUpdateManager().resetEmailsTimestamp();
					json = "{\"result\":true}";
				}
				else json = "{\"result\":false,\"error\":" + ir.getLastError().toJSON(application, session) + "}";
				resultPage = HTMLTools.jsonResponse(httpRequest, json);
			}
		}
		httpRequest.setAttribute("Edit",Boolean.valueOf(editable));
		httpRequest.setAttribute("pageName",pageName);
		httpRequest.setAttribute("pageTitle",pageTitle);
		httpRequest.setAttribute("pageSection",pageSection);
		httpRequest.setAttribute("activeOption",this.activeOption);
		httpRequest.setAttribute("lastservice",service);

		return resultPage;
	}

	/**
	 * op 3 selects inbound mails; any other op selects outbound mails, with op 1 giving unsent
	 * ones and every other value, including 0 from a missing parameter, giving sent ones. Request
	 * parameters are added after the partition filter.
	 */
	private Query buildQuery(int op){
		Query query;
		if (op == 3) {
			InteractionRecords irs = new InteractionRecords(session);
			query = new Query(session, irs.loadAllEmailsQuery(InteractionRecord.INBOUND));
		}
		else {
			InteractionRecords irs = new InteractionRecords(session);
			query = new Query(session, irs.loadAllEmailsQuery(InteractionRecord.OUTBOUND));
			if (op == 1) query.add("PARTITION_IS_SENT", false);
			else query.add("PARTITION_IS_SENT", true);
		}
		query.addHTTPParameters(httpRequest);
		return query;
	}

	public void list () {
		// step 0 renders the list page shell, and step 1 returns the query data through the JSON
		// pager page; any other step leaves the page fields unchanged.
		int step = Tools.stringToInt(httpRequest.getParameter("step"));
		int op = Tools.stringToInt(httpRequest.getParameter("op"));
		String owner = Tools.chkString(httpRequest.getParameter("owner"));
		
		if (step == 0) {
			httpRequest.setAttribute("query", buildQuery(op));
			httpRequest.setAttribute("command", "editEmail");
			httpRequest.setAttribute("op", Integer.toString(op));
			 
			pageName = "interactionrecords/list_mails.jsp";
			resultPage = "templates/emptywindow.jsp";
			// Semicolon-wrapped filter names hidden on the page. For example, owner "x" with op 1
			// builds ";owner;;sent;;readed;", since unsent mails need no sent or read filter.
			String excludedFilters = "";
			if (!owner.isEmpty()) excludedFilters += ";owner;";
			if (op == 1) {
				excludedFilters += ";sent;";
				excludedFilters += ";readed;";
			}
			httpRequest.setAttribute("excludedFilters", excludedFilters);
			Hashtable xrefs = new Hashtable();
			httpRequest.setAttribute("xrefs", xrefs);
		}
		
		if (step == 1) {
			httpRequest.setAttribute("query", buildQuery(op));
			pageName = "miscellaneous/display_virtual_query_pager.jsp";
			resultPage = "templates/json_page.jsp";
		}
	}


	/**
	 * Each ";"-separated entry is hex-decoded on its own and rejoined with ";". String.split drops
	 * trailing empty parts, so a trailing ";" yields no empty entry.
	 */
	private static String decodeAddressList(String list) {
		String decoded = "";
		list = Tools.chkNull(list);
		if (list.contains(";")) {
			String[] parts = list.split(";");
			for (int i = 0; i < parts.length; i++) {
				if (i > 0) decoded += ";";
				decoded += Tools.hexStringToString(parts[i]);
			}
		}
		else {
			decoded = Tools.hexStringToString(list);
		}
		return decoded;
	}

	/**
	 * Overwrites To, Cc, Bcc, subject, read-receipt flag and body from the form, so values
	 * prefilled by NEW survive only if the form sends them back.
	 */
	public void submit(Mail mail){
		mail.setTo(decodeAddressList(httpRequest.getParameter("toarray")));
		mail.setCc(decodeAddressList(httpRequest.getParameter("ccarray")));
		mail.setBcc(decodeAddressList(httpRequest.getParameter("bccarray")));
		
		mail.setSubject(Tools.chkNull(httpRequest.getParameter("subject")));
		mail.setRequestReadReceipt(Tools.stringToBoolean(httpRequest.getParameter("rrr")));
		mail.setBody(Tools.chkNull(httpRequest.getParameter("body_text")));
	}

	/**
	 * Only a new mail gets the partner link, outbound direction, lead link, sender address and
	 * purchase order; an existing mail only takes the submitted form fields.
	 */
	public void save() {
		int irid = Tools.stringToInt(httpRequest.getParameter("irid"));
		Mail email = new Mail(session, irid);
		if (email.isNew()) {
			int bpid = Tools.stringToInt(httpRequest.getParameter("bpid"));
			BusinessPartner bp = new BusinessPartner(session, bpid);
			// The partner id goes to the organization or the contact field depending on what kind
			// of partner it loads as.
			if (bp.isOrganization()) email.setOrganizationId(bpid); else email.setContactId(bpid);
			email.setDirectionId(InteractionRecord.OUTBOUND);
			int obid = Tools.stringToInt(httpRequest.getParameter("obid"));
			int otid = Tools.stringToInt(httpRequest.getParameter("otid"));
			// obid is stored as a lead id only when otid names a lead; other object types are not
			// linked here.
			if (otid == ObjectTypes.LEAD) email.setLeadId(obid);
			submit(email);
			email.setFrom(session.getUser().getEmail());
			email.setPurchaseOrderId(Tools.stringToInt(httpRequest.getParameter("poid")));
		}
		else submit(email);
		String json;
		if (email.save()) {
			application.getUpdateManager().resetEmailsTimestamp();
			// The id is returned so the caller learns the record number of a mail that was just
			// created.
			json = "{\"result\":true,"
				+ "\"id\":" + Integer.toString(email.getId()) + "}";			
		}
		else json = "{\"result\":false,\"error\":" + email.getLastError().toJSON(application, session) + "}";
		resultPage = HTMLTools.jsonResponse(httpRequest, json);
	}
	
	/**
	 * step 0 renders the page shell with otid/obid, and step 1 builds the JSON rows of mails
	 * linked to that object.
	 */
	private void showDetailList() {
		int step = Tools.stringToInt(httpRequest.getParameter("step"));
		int otid = Tools.stringToInt(httpRequest.getParameter("otid"));
		int obid = Tools.stringToInt(httpRequest.getParameter("obid"));
		if (step == 0) {
			httpRequest.setAttribute("otid", Integer.toString(otid));
			httpRequest.setAttribute("obid", Integer.toString(obid));
			pageName = "interactionrecords/mails.jsp";
			resultPage = "templates/emptywindow.jsp";
		}
		if (step == 1) {
			InteractionRecords irs;
			// Only business partners and leads call a load method; otid 5 and all other types
			// build the collection without loading anything into it.
			if (otid == ObjectTypes.BUSINESS_PARTNER) {
				irs = new InteractionRecords(session);
				irs.loadMailsByBusinessPartnerId(obid);
			}
			else if (otid == ObjectTypes.LEAD) {
				irs = new InteractionRecords(session);
				irs.loadByLeadId(obid);
			}
			else if (otid == 5) {
				irs = new InteractionRecords(session);
			}
			else {
				new InteractionRecords(session);
				irs = new InteractionRecords(session);
			}

			StringBuffer json = new StringBuffer();
			// Response shape is {"total":n,"rows":[...]} with one object per record.
			json.append("{\"total\":" + Integer.toString(irs.getCount()) + ",\"rows\":[");
			for (int i = 0; i < irs.getCount(); i++) {
				InteractionRecord ir = irs.getItem(i);
				String icon = "";
				
				// Records that are not email get an empty icon.
				if (ir.isOutbound() && ir.isEmail()) icon = "icon-outboundmail";
				else if (ir.isInbound() && ir.isEmail()) icon = "icon-inboundmail";
				
				// A comma is written before every row except the first, so the array stays valid
				// JSON.
				if (i > 0) json.append(",");

				json.append("{\"id\":\"" + Integer.toString(ir.getId()) + "\",");
				json.append("\"icon\":\"" + icon + "\",");
				json.append("\"code\":\"" + Tools.stringToJSONString(ir.getCode()) + "\",");
				json.append("\"state\":\"" + Tools.stringToJSONString(ir.getState().toString()) + "\",");
				// Inbound mails use the workflow item's creation date, sent outbound mails their
				// sent date, and unsent ones the translated word DRAFT.
				if (ir.isInbound())
					json.append("\"date\":\"" + Tools.stringToJSONString(ir.getWorkFlowItem().getCreated().toLongString()) + "\",");
				else if (ir.isSent())
					json.append("\"date\":\"" + Tools.stringToJSONString(ir.getSent().toLongString()) + "\",");
				else 
					json.append("\"date\":\"" + application.translate(session, "DRAFT") + "\",");
				
				json.append("\"readed\":\"" + Tools.booleanToX(ir.isReaded()) + "\",");
				json.append("\"priority\":\"" + Tools.stringToJSONString(ir.getPriority().toString()) + "\",");
				json.append("\"to\":\"" + Tools.stringToJSONString(ir.getTo()) + "\",");
				json.append("\"from\":\"" + Tools.stringToJSONString(ir.getFrom()) + "\",");			
				// The subject column shows the record summary cut to 50 characters.
				json.append("\"subject\":\"" + Tools.stringToJSONString(Tools.stringTruncate(ir.getSumary(), 50)) + "\",");
				// Department and owner come from the record's workflow item assignment.
				json.append("\"department\":\"" + Tools.stringToJSONString(ir.getWorkFlowItem().getAssignedToDepartment().getName()) + "\",");
				json.append("\"owner\":\"" + Tools.stringToJSONString(ir.getWorkFlowItem().getAssignedToUser().getLongName()) + "\"}");
			}
			json.append("]}");
			resultPage = HTMLTools.jsonResponse(httpRequest, json.toString());
		}

	}

	
	}
