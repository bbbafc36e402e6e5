/*
 * Serves the inventory screens: handleRequest reads the service and step request parameters, runs
 * the matching branch, stores its output as request attributes, and returns the name of a view
 * template. The list and detail pages build their data through loadFilter and loadDetailsFilter.
 * Those two read the request stored in a field, so they only work after handleRequest has set
 * httpRequest. The create, save, finish and delete branches answer with a JSON object holding
 * result and either the inventory or an error. All per-request values live in instance fields, so
 * handleRequest is synchronized to keep concurrent calls on one instance from overwriting each
 * other's fields.
 */
package com.lanvinix.site.beans.web;

import com.lanvinix.crm.Store.Inventories;
import com.lanvinix.crm.Store.Inventory;
import com.lanvinix.crm.Store.InventoryDetail;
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

public class InventoryController implements RequestHandler {

	// -- properties

	private String service = null;
	private String pageName = "";
	private String pageTitle = "";
	private String pageSection = "";
	/**
	 * Sent to the view as activeOption; no branch changes it.
	 */
	private String activeOption = "01";
	private String view = "";

	private PageContext pageCtx;
	private HttpServletRequest httpRequest;

	private Session session;
	private Application application;

	/**
	 * Reset to true at the start of every request and sent to the view as Edit; it also enables
	 * the NEXT button of the new-inventory wizard.
	 */
	private boolean editable = true;

	// -- Constructor
	public InventoryController() {
	}

	// -- RequestHandler implementation
	@Override
	synchronized public String handleRequest(PageContext ctx, HttpServletRequest request) throws Exception {
		// beginning default values
		editable = true;
		// end default values

		this.pageCtx = ctx;
		// The request and session are kept in fields because loadFilter and loadDetailsFilter read
		// them instead of taking parameters.
		this.httpRequest = request;
		this.session = (Session) ctx.getAttribute("pSession", PageContext.SESSION_SCOPE);
		this.application = (Application) ctx.getAttribute("pApplication", PageContext.APPLICATION_SCOPE);
		this.service = request.getParameter("service");

		// These are the defaults; LIST replaces the title with INVENTORIES and LIST_DETAILS clears
		// it.
		this.pageTitle = "INVENTORY";
		this.pageSection = "INVENTORY";

		// A missing service becomes an empty string so the equalsIgnoreCase checks cannot throw;
		// an empty service then matches no branch.
		if (this.service == null) {
			this.service = "";
		}
		// Each service is an independent if, but the names all differ, so at most one branch runs
		// per request.
		if (this.service.equalsIgnoreCase("LIST")) {
			int step = Tools.stringToInt(this.httpRequest.getParameter("step"));

			this.pageTitle = "INVENTORIES";
			// Step 0 renders the list page; step 1 rebuilds the same query from the current
			// request parameters and returns it through the JSON pager template.
			if (step == 0) {
				this.pageName = "inventory/list.jsp";
				this.view = "templates/emptywindow.jsp";

				this.httpRequest.setAttribute("query", loadFilter());
				this.httpRequest.setAttribute("command", "editInventory");
				this.httpRequest.setAttribute("UseLongDate", "true");
				// The excluded-filter list names no filter, and the cross-reference map stays
				// empty, so inventories get no combobox filters.
				String excludedFilters = ";;";
				Hashtable<String, String> xrefs = new Hashtable<String, String>();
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
				this.view = "templates/wizard.jsp";

				HTMLWindow frames = new HTMLWindow(180);
				frames.addTab("NEW_INVENTORY", "NEW_INVENTORY", "inventory/new.jsp");
				this.httpRequest.setAttribute("topforms", frames);

				HTMLToolBar toolBar = new HTMLToolBar();
				toolBar.addButton("arrowr-s.gif", "save()", this.editable, "NEXT");
				this.httpRequest.setAttribute("toolBar", toolBar);
			}
			if (step == 1) {
				// Only the store is taken from the request; everything else comes from the
				// session-bound Inventory.
				int storeId = Tools.stringToInt(this.httpRequest.getParameter("store"));
				Inventory object = new Inventory(this.session);
				object.setStoreId(storeId);
				String json = "";
				if (object.save()) {
					// The inventory timestamp is reset only after a successful save, so a failed
					// creation leaves it unchanged.
					this.application.getUpdateManager().resetInventoryTimestamp();
					json = "{\"result\":true,\"object\":" + object.toJSON() + "}";
				} else {
					json = "{\"result\":false,\"error\":" + object.getLastError().toJSON(this.application, this.session) + "}";
				}
				// The JSON text is handed to jsonResponse, and its returned view name becomes the
				// result of handleRequest.
				this.view = HTMLTools.jsonResponse(this.httpRequest, json);
			}
		}
		if (this.service.equalsIgnoreCase("EDIT")) {
			int inid = Tools.stringToInt(this.httpRequest.getParameter("inid"));
			Inventory obj = new Inventory(this.session, inid);

			this.httpRequest.setAttribute("inv", obj);
			this.httpRequest.setAttribute("jscript", "inventory/js.jsp");
			this.httpRequest.setAttribute("pageconfiguration", "inventory/pageconfiguration.jsp");
			this.view = "templates/window.jsp";
		}
		if (this.service.equalsIgnoreCase("DELETE")) {
			int inid = Tools.stringToInt(this.httpRequest.getParameter("inid"));
			Inventory obj = new Inventory(this.session, inid);
			obj.delete();
			this.application.getUpdateManager().resetInventoryTimestamp();
			String json = "{\"result\":true}";
			this.view = HTMLTools.jsonResponse(this.httpRequest, json);
		}
		if (this.service.equalsIgnoreCase("SAVE")) {
			// Only inid is read here, and the inventory is saved as loaded; unlike NEW and DELETE,
			// this branch does not reset the inventory timestamp.
			int inid = Tools.stringToInt(this.httpRequest.getParameter("inid"));
			Inventory object = new Inventory(this.session, inid);
			String json = "";
			if (object.save()) {
				json = "{\"result\":true,\"object\":" + object.toJSON() + "}";
			} else {
				json = "{\"result\":false,\"error\":" + object.getLastError().toJSON(this.application, this.session) + "}";
			}
			this.view = HTMLTools.jsonResponse(this.httpRequest, json);
		}
		if (this.service.equalsIgnoreCase("LIST_DETAILS")) {
			int inid = Tools.stringToInt(this.httpRequest.getParameter("inid"));
			int step = Tools.stringToInt(this.httpRequest.getParameter("step"));

			if (step == 0) {
				// The units filter is left out of the detail list's filter form.
				String excludedFilters = ";units;";
				this.httpRequest.setAttribute("inid", Integer.toString(inid));
				this.pageName = "inventory/details.jsp";
				this.pageTitle = "";
				this.view = "templates/emptywindow.jsp";

				this.httpRequest.setAttribute("query", loadDetailsFilter(inid));
				this.httpRequest.setAttribute("command", "");
				// Only root users receive the delete URL, which ends in deid= and targets the
				// DELETE_DETAIL service of this controller.
				if (this.session.getUser().isRoot()) {
					this.httpRequest.setAttribute("delete", "ftrack?action=InventoryController&service=DELETE_DETAIL&deid=");
				}
				this.httpRequest.setAttribute("excludedFilters", excludedFilters);
				this.httpRequest.setAttribute("inid", Integer.toString(inid));
			}
			if (step == 1) {
				this.httpRequest.setAttribute("query", loadDetailsFilter(inid));
				this.pageName = "miscellaneous/display_virtual_query_pager.jsp";
				this.view = "templates/json_page.jsp";
			}
		}
		if (this.service.equalsIgnoreCase("FINISH")) {
			int inid = Tools.stringToInt(this.httpRequest.getParameter("inid"));
			Inventory object = new Inventory(this.session, inid);
			String json = "";
			// The result of finish() decides the outcome; on failure the inventory's last error is
			// serialized into the error field.
			if (object.finish()) {
				json = "{\"result\":true,\"object\":" + object.toJSON() + "}";
			} else {
				json = "{\"result\":false,\"error\":" + object.getLastError().toJSON(this.application, this.session) + "}";
			}
			this.view = HTMLTools.jsonResponse(this.httpRequest, json);
		}
		if (this.service.equalsIgnoreCase("DELETE_DETAIL")) {
			int deid = Tools.stringToInt(this.httpRequest.getParameter("deid"));
			// The detail is loaded first so its inventory id can load the parent inventory, whose
			// JSON is returned after the detail is deleted.
			InventoryDetail detail = new InventoryDetail(this.session, deid);
			Inventory object = new Inventory(this.session, detail.getInventoryId());
			detail.delete();
			String json = "{\"result\":true,\"object\":" + object.toJSON() + "}";
			this.view = HTMLTools.jsonResponse(this.httpRequest, json);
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
		// These attributes are set after the service branch has run, so they carry the page, title
		// and view it chose; lastservice echoes the service, which is empty when none was sent.
		request.setAttribute("pageTitle", this.pageTitle);
		request.setAttribute("pageSection", this.pageSection);
		request.setAttribute("activeOption", this.activeOption);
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
		// Wraps the query of all inventories in a session-bound Query, then lets addHTTPParameters
		// apply the filter values sent with the current request.
		Query query = new Query(this.session, new Inventories(this.session).loadAllQuery());
		query.addHTTPParameters(this.httpRequest);
		return query;
	}

	/** ***************************************************************************************** */
	// loadDetailsFilter
	/** ***************************************************************************************** */
	/**
	 * It builds a query on the details of the given inventory using the query filter sent in http parameters.
	 *
	 * @param inventoryId
	 */
	public Query loadDetailsFilter(int inventoryId) {
		Query query = new Query(this.session, new Inventories(this.session).loadInventoryDetailsQuery());
		// The partition restriction is added before the request parameters, so each detail list is
		// limited to the given inventory; for example, inid=7 passes 7 here.
		query.add("PARTITION_INVENTORY", inventoryId);
		query.addHTTPParameters(this.httpRequest);
		return query;
	}
}
