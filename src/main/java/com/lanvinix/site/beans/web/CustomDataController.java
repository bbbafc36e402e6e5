/*
 * Lists, edits and removes custom key/value data attached to several CRM object types, chosen by
 * the "service" parameter. LIST returns all pairs as JSON. NEW and EDIT run a two-step wizard
 * where step 0 shows the form and step 1 stores the value. REMOVE deletes one key. Each branch
 * loads the target from "obty" and "obid" through ObjectTypes.loadObject and reaches its
 * CustomDataManager by an instanceof chain, then saves the object after a change. handleRequest
 * stores the request and session in fields that handleWizard reads, and it is synchronized so an
 * instance serves one request at a time while those fields are in use.
 */
package com.lanvinix.site.beans.web;

import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.crm.Campaign.Campaign;
import com.lanvinix.crm.InteractionRecord.InteractionRecord;
import com.lanvinix.crm.Invoice.Payment;
import com.lanvinix.crm.ObjectTypes;
import com.lanvinix.crm.Product.Product;
import com.lanvinix.crm.SalesOrder.SalesOrder;
import com.lanvinix.customdata.CustomDataManager;
import com.lanvinix.session.Application;
import com.lanvinix.session.Session;
import com.lanvinix.site.beans.html.HTMLToolBar;
import com.lanvinix.site.beans.html.HTMLTools;
import com.lanvinix.site.beans.html.HTMLWindow;
import com.lanvinix.site.http.RequestHandler;
import com.lanvinix.util.Tools;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
* <p>Title:CustomDataController.java</p>
* <p>Description: Controller for Custom Data</p>
*/
public class CustomDataController implements RequestHandler {

	/**
	 * The current request's service name, defaulting to EDIT when the parameter is absent.
	 */
	private String service=null;
	private String pageName = "";
	private String pageTitle = "";
	/**
	 * Assigned only inside the service branches, so a service matching none of them returns
	 * whatever value the field already held on this instance.
	 */
	private String page = "";
	private PageContext context;
	private HttpServletRequest httpRequest;
	private Session session;
	private Application application;
	/**
	 * Reset to true at the start of every request and published as the "Edit" request attribute.
	 */
	private boolean edit=true;

	/**
	 * Constructor
	 */
	public CustomDataController() {
	}

	/**
	 * Constructor
	 * 
	 * @param session
	 */
	public CustomDataController(Session session) {
		// Replaced by the session-scope session as soon as handleRequest runs.
		this.session=session;
	}

	/**
	 * Manage a custom data request (list, wizard or remove).
	 */
	public synchronized String handleRequest(PageContext pc,HttpServletRequest hsr) throws Exception {

		//SITE Objects
		edit=true;
		context=pc;
		httpRequest=hsr;
		session=(Session)pc.getAttribute("pSession",PageContext.SESSION_SCOPE);
		application=(Application)pc.getAttribute("pApplication",PageContext.APPLICATION_SCOPE);

		service=hsr.getParameter("service");
		// A request without "service" opens the edit wizard.
		if(service==null) {
			service="EDIT";
		}

		// Service names are compared ignoring case, and the branches are separate ifs of which at
		// most one matches.
		if(service.equalsIgnoreCase("LIST")) {
			int objectTypeId;
			int objectId;
			CustomDataManager customDataManager=null;
			Object object;

			objectTypeId=Tools.stringToInt(httpRequest.getParameter("obty"));
			objectId=Tools.stringToInt(httpRequest.getParameter("obid"));
			object=ObjectTypes.loadObject(session, objectTypeId, objectId);
			if(object instanceof Product) {
				Product product=(Product)object;
				customDataManager=product.getCustomDataManager();
			} else if(object instanceof BusinessPartner) {
				BusinessPartner businessPartner=(BusinessPartner)object;
				customDataManager=businessPartner.getCustomDataManager();
			} else if(object instanceof Payment) {
				Payment payment=(Payment)object;
				customDataManager=payment.getCustomDataManager();
			} else if(object instanceof Campaign) {
				Campaign campaign=(Campaign)object;
				customDataManager=campaign.getCustomDataManager();
			} else if(object instanceof SalesOrder) {
				SalesOrder order=(SalesOrder)object;
				customDataManager=order.getCustomDataManager();
			} else if(object instanceof BusinessPartner) {
				BusinessPartner partner=(BusinessPartner)object;
				customDataManager=partner.getCustomDataManager();
			} else if(object instanceof InteractionRecord) {
				InteractionRecord interactionRecord=(InteractionRecord)object;
				customDataManager=interactionRecord.getCustomDataManager();
			}
			// Each key's value is looked up in the same manager, so the rows follow the order of
			// getKeys.
			Vector keys=customDataManager.getKeys();
			StringBuffer json=new StringBuffer();
			// Two pairs color=red and size=L give
			// {"total":2,"rows":[{"id":"color","key":"color","value":"red"},{"id":"size","key":"size","value":"L"}]},
			// with id repeating the key.
			json.append("{\"total\":"+Integer.toString(keys.size())+",\"rows\":[");
			for(int i=0;i<keys.size();i++) {
				String key=(String)keys.elementAt(i);
				String value=(String)customDataManager.get(key);
				// A comma goes before every row except the first, which keeps the array valid.
				if(i>0) {
					json.append(",");
				}
				// Key and value pass through Tools.stringToJSONString before being placed inside
				// quotes.
				json.append("{\"id\":\""+Tools.stringToJSONString(key)+"\",");
				json.append("\"key\":\""+Tools.stringToJSONString(key)+"\",");
				json.append("\"value\":\""+Tools.stringToJSONString(value)+"\"}");
			}
			json.append("]}");
			page=HTMLTools.jsonResponse( httpRequest,json.toString());
		}

		// NEW and EDIT share the wizard. Which one applies depends only on whether a key is
		// supplied.
		if(service.equalsIgnoreCase("NEW")) {
			handleWizard();
		}
		if(service.equalsIgnoreCase("EDIT")) {
			handleWizard();
		}
		if(service.equalsIgnoreCase("REMOVE")) {
			int objectTypeId;
			int objectId;
			Object object;
			String key;

			objectTypeId=Tools.stringToInt(httpRequest.getParameter("obty"));
			objectId=Tools.stringToInt(httpRequest.getParameter("obid"));
			key=Tools.chkNull(httpRequest.getParameter("key"));
			// The matching object's manager drops the key, and the object is saved so the removal
			// persists.
			object=ObjectTypes.loadObject(session, objectTypeId, objectId);
			if(object instanceof Product) {
				Product product=(Product)object;
				product.getCustomDataManager().remove(key);
				product.save();
			} else if(object instanceof Payment) {
				Payment payment=(Payment)object;
				payment.getCustomDataManager().remove(key);
				payment.save();
			} else if(object instanceof Campaign) {
				Campaign campaign=(Campaign)object;
				campaign.getCustomDataManager().remove(key);
				campaign.save();
			} else if(object instanceof InteractionRecord) {
				InteractionRecord interactionRecord=(InteractionRecord)object;
				interactionRecord.getCustomDataManager().remove(key);
				interactionRecord.save();
			} else
			if(object instanceof BusinessPartner) {
				BusinessPartner partner=(BusinessPartner)object;
				partner.getCustomDataManager().remove(key);
				partner.save();
			} else
			if(object instanceof SalesOrder) {
				SalesOrder order=(SalesOrder)object;
				order.getCustomDataManager().remove(key);
				order.save();
			}
			// The result is always true, whatever type the loaded object turned out to be.
			httpRequest.setAttribute("data", "{\"result\":true}");
			page="templates/json_object.jsp";
		}

		// These attributes are set after whichever branch ran, for the template named by page.
		hsr.setAttribute("Edit",edit);
		hsr.setAttribute("pageName",pageName);
		hsr.setAttribute("pageTitle",pageTitle);

		return page;

	}

	/**
	 * The "step" parameter picks the stage: 0 prepares the form, 1 stores the submitted value and
	 * closes the dialog.
	 */
	private void handleWizard()  {

		int step;

		step=Tools.stringToInt(httpRequest.getParameter("step"));
		if(step==0) {
			int objectTypeId;
			int objectId;
			String key;
			Object object;

			objectTypeId=Tools.stringToInt(httpRequest.getParameter("obty"));
			objectId=Tools.stringToInt(httpRequest.getParameter("obid"));
			key=Tools.chkNull(httpRequest.getParameter("key"));
			object=ObjectTypes.loadObject(session, objectTypeId, objectId);
			String value="";
			// A blank key means a new field, so value stays ""; otherwise the current value is
			// read from the matching object's manager.
			if(key.trim().length()>0) {
				if(object instanceof Product) {
					Product product=(Product)object;
					value=(String)product.getCustomDataManager().get(key);
				} else if(object instanceof Payment) {
					Payment payment=(Payment)object;
					value=(String)payment.getCustomDataManager().get(key);
				} else if(object instanceof Campaign) {
					Campaign campaign=(Campaign)object;
					value=(String)campaign.getCustomDataManager().get(key);
				} else if(object instanceof InteractionRecord) {
					InteractionRecord interactionRecord=(InteractionRecord)object;
					value=(String)interactionRecord.getCustomDataManager().get(key);
				} else if(object instanceof BusinessPartner) {
					BusinessPartner partner=(BusinessPartner)object;
					value=(String)partner.getCustomDataManager().get(key);
				} else if(object instanceof SalesOrder) {
					SalesOrder order=(SalesOrder)object;
					value=(String)order.getCustomDataManager().get(key);
				}
			}
			// Ids, key and value are placed on the request for the field form to read.
			httpRequest.setAttribute( "obty", Integer.toString(objectTypeId));
			httpRequest.setAttribute( "obid", Integer.toString(objectId));
			httpRequest.setAttribute( "key", key);
			httpRequest.setAttribute( "value", value);
			pageTitle="CUSTOMDATA_FIELD";
			page="templates/wizard.jsp";
			// The wizard has one tab showing customdata/field.jsp and a toolbar whose save button
			// calls save().
			HTMLWindow wizforms=new HTMLWindow(100);
			wizforms.addTab("FIELD_KEY","FIELD_KEY","customdata/field.jsp");
			httpRequest.setAttribute( "topforms",wizforms);
			HTMLToolBar toolBar=new HTMLToolBar();
			toolBar.addButton("save-s.gif","save()",true,"SAVE");
			httpRequest.setAttribute("toolBar", toolBar);
			httpRequest.setAttribute( "onload","");
		}
		if(step==1) {
			int objectTypeId;
			int objectId;
			String key;
			String value;
			Object object;

			objectTypeId=Tools.stringToInt(httpRequest.getParameter("obty"));
			objectId=Tools.stringToInt(httpRequest.getParameter("obid"));
			key=Tools.chkNull(httpRequest.getParameter("key"));
			value=Tools.chkNull(httpRequest.getParameter("value"));
			// The object is reloaded here from the ids posted back, not kept from step 0.
			object=ObjectTypes.loadObject(session, objectTypeId, objectId);
			if(object instanceof Product) {
				Product product=(Product)object;
				// The submitted key gets the submitted value, and the object is saved so the
				// change persists.
				product.getCustomDataManager().set(key,value);
				product.save();
			} else if(object instanceof Payment) {
				Payment payment=(Payment)object;
				payment.getCustomDataManager().set(key,value);
				payment.save();
			} else if(object instanceof Campaign) {
				Campaign campaign=(Campaign)object;
				campaign.getCustomDataManager().set(key,value);
				campaign.save();
			} else if(object instanceof InteractionRecord) {
				InteractionRecord interactionRecord=(InteractionRecord)object;
				interactionRecord.getCustomDataManager().set(key,value);
				interactionRecord.save();
			} else if(object instanceof BusinessPartner) {
				BusinessPartner partner=(BusinessPartner)object;
				partner.getCustomDataManager().set(key,value);
				partner.save();
			} else if(object instanceof SalesOrder) {
				SalesOrder order=(SalesOrder)object;
				order.getCustomDataManager().set(key,value);
				order.save();
			}
			// The page becomes the output of HTMLTools.closeWindow for the dialog.
			page=HTMLTools.closeWindow(httpRequest,"DIALOG");
		}
	}

}
