/*
 * Handles the web requests for supplied-product records, which link a product, supplier and
 * territory to a price and purchasing terms. handleRequest reads the "service" parameter, using
 * EDIT when it is absent, and runs the matching branch or helper. Most flows have several steps
 * chosen by a "step" parameter: step 0 renders a window or frame, and later steps fetch data or
 * perform the write. Branches and helpers share the instance fields set at the start of
 * handleRequest and report their result by assigning view, pageName and pageTitle, which
 * handleRequest publishes on the request and returns. Writes reply with a JSON result object, or
 * with a dialog message in the express flow, and reset the update manager's supplied-products
 * timestamp only after they succeed.
 */
package com.lanvinix.site.beans.web;

import com.lanvinix.crm.Product.Product;
import com.lanvinix.crm.Product.SuppliedProduct;
import com.lanvinix.crm.Product.SuppliedProducts;
import com.lanvinix.crm.PurchaseOrder.PurchaseOrderDetail;
import com.lanvinix.crm.PurchaseOrder.PurchaseOrderDetails;
import com.lanvinix.crm.User.Rights;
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
 * Per-request state lives in fields so the private helpers can reach it without parameters, so an
 * instance holds the state of only the request it is currently serving.
 */
public class SuppliedProductController implements RequestHandler
{
	private PageContext		pageContext;
	private HttpServletRequest request;
	private Session session;
	private Application application;		
	
	/**
	 * Taken from the request on each call; it selects which branch of handleRequest runs.
	 */
	private String service=null;
	private String pageName="";
	private String pageTitle="";
	/**
	 * Template path returned by handleRequest; each branch or helper that handles a service
	 * assigns it.
	 */
	private String view="";	
	
	/**
	 * Declared synchronized because every call overwrites the shared fields above; without it,
	 * concurrent calls on one instance could mix one request's parameters with another request's
	 * view.
	 */
	public synchronized String handleRequest(PageContext pageContext,HttpServletRequest request) throws Exception
	{
		this.pageContext=pageContext;
		this.request=request;	
		// The session and application objects come from session and application scope under fixed
		// attribute names, and later code dereferences both directly, so those attributes must be
		// present.
		this.session=(Session) pageContext.getAttribute("pSession",PageContext.SESSION_SCOPE);
		this.application=(Application) pageContext.getAttribute("pApplication",PageContext.APPLICATION_SCOPE);	
	
		service=request.getParameter("service");
	
		pageTitle="supplied_products";
		pageName="";
		
		// A request with no service parameter opens the edit window.
		if (service==null)
			service="EDIT";
		
		// LIST
		if (service.equalsIgnoreCase("LIST"))
			list();
		
		// SELECT
		if (service.equalsIgnoreCase("SELECT"))
			select();			
		
		// NEW
		if (service.equalsIgnoreCase("NEW"))
		{
			// bpid and prid are only echoed back to the wizard page as strings at step 0; step 1
			// takes the supplier and product from the form's hidden fields instead.
			int bpid=Tools.stringToInt(request.getParameter("bpid"));			
			int prid=Tools.stringToInt(this.request.getParameter("prid"));
			
			int step;
			// Step 0 builds the wizard window with one tab and a save button that is enabled only
			// if the user has the add right on supplied products.
			if ((step=Tools.stringToInt(this.request.getParameter("step")))==0)
			{
	        	view="templates/wizard.jsp";
	        	
	        	HTMLWindow html=new HTMLWindow(270);
	        	html.addTab("SUPPLIED_PRODUCT","SUPPLIED_PRODUCT","suppliedproducts/new.jsp");
	        	this.request.setAttribute("topforms",html);
	           	
	        	HTMLToolBar toolBar=new HTMLToolBar();
	        	toolBar.addButton("save-s.gif","save()",session.getUser().canAdd(Rights.SUPPLIED_PRODUCTS),"SAVE");
	            this.request.setAttribute("toolBar",toolBar);
	            this.request.setAttribute("bpid",Integer.toString(bpid));
	            this.request.setAttribute("prid",Integer.toString(prid));	          
			}
			
			if (step==1)
			{																														
				// Step 1 builds a new record from the submitted form. Name, alias and measuring
				// type are copied from the chosen product rather than read from the request, so
				// setProductId must run before those getProduct calls.
				SuppliedProduct sp=new SuppliedProduct(session);					
				
				sp.setCompanyId(Tools.stringToInt(this.request.getParameter("company")));
				sp.setInfoNodeId(Tools.stringToInt(this.request.getParameter("infonode")));
				sp.setCode(Tools.chkNull(this.request.getParameter("code")));					
				sp.setSupplierId(HTMLTools.getHiddenValue(this.request,"supplier"));
				sp.setProductId(HTMLTools.getHiddenValue(this.request,"product"));
				
				// Sacamos la divisa de compra . Si es 0 sacamos la del proveedor . Si sigue siendo 0 lo asociamos directamente
				int currency=sp.getProduct().getMaterialsData().getPurchaseCurrencyId();
				// The purchase currency falls back in order: the product's materials purchase
				// currency, then the supplier's currency, then the session default. For example,
				// product 0 and supplier 3 gives 3, while 0 and 0 gives the default.
				if (currency==0)
					currency=sp.getSupplier().getCurrencyId();
				if (currency==0)
					currency=session.getParameters().getDefaultCurrencyId();
					
				sp.setCurrencyId(currency);
													
				sp.setName(sp.getProduct().getName());
				sp.setName2(sp.getProduct().getAlias());
							
				sp.setTerritoryId(HTMLTools.getHiddenValue(this.request,"territory"));
				sp.setMeasuringTypeId(sp.getProduct().getMeasuringTypeId());
				sp.setPrice(Tools.stringToDouble(this.request.getParameter("price")));
				
				String response;				
				// Any validate() failure is reported to the client as the
				// duplicated-supplied-product error. A save() failure instead reports the record's
				// own last error.
				if (sp.validate())
				{
					if (sp.save())
					{		
						// Only a successful save resets the supplied-products timestamp, and only
						// then does the JSON reply embed the saved object.
						this.application.getUpdateManager().resetSuppliedProductsTimestamp();
						response="{\"result\":true,\"object\":"+sp.toJSON()+"}";
					}
					else
						response="{\"result\":false,\"error\":"+sp.getLastError().toJSON(this.application,this.session)+"}";
				}
				else			
					response="{\"result\":false,\"error\":"+new com.lanvinix.util.Error(com.lanvinix.util.Error.SUPPLIED_PRODUCT_DUPLICATED).toJSON(this.application,this.session)+"}";
					
				// The JSON text built above goes to jsonResponse, whose return value becomes the
				// view.
				view=HTMLTools.jsonResponse(this.request,response);
			}
		}			
		
		// EDIT
		if (service.equalsIgnoreCase("EDIT"))
		{						
			int spid=Tools.stringToInt(request.getParameter("spid"));					
			// Loads the record by spid and exposes it and its audit data to the window template,
			// together with the page script and configuration includes.
			SuppliedProduct sp=new SuppliedProduct(session,spid);
			
			this.request.setAttribute("audit",sp.getAudit());
			this.request.setAttribute("sp",sp);
			
			view="templates/window.jsp";
			this.request.setAttribute("jscript","suppliedproducts/js.jsp");
			this.request.setAttribute("pageconfiguration","suppliedproducts/pageconfiguration.jsp");			
		}					
		
		// SAVE
		if (service.equalsIgnoreCase("SAVE"))
		{
			int spid=Tools.stringToInt(request.getParameter("spid"));					
			
			// The stored record is loaded first and only the fields set below are overwritten, so
			// properties the edit form does not submit, such as company and info node, keep their
			// stored values.
			SuppliedProduct sp=new SuppliedProduct(session,spid);
			sp.setSupplierId(HTMLTools.getHiddenValue(this.request,"supplier"));
			sp.setProductId(HTMLTools.getHiddenValue(this.request,"product"));
			sp.setCode(Tools.chkNull(this.request.getParameter("code")));
			sp.setName(Tools.chkNull(this.request.getParameter("name")));
			sp.setName2(Tools.chkNull(this.request.getParameter("name2")));
			sp.setPrice(Tools.stringToDouble(this.request.getParameter("price")));
			sp.setMinimunOrderQuantity(Tools.stringToDouble(this.request.getParameter("minimunquantity")));
			sp.setMeasuringTypeId(HTMLTools.getHiddenValue(this.request,"measuringtype"));
			sp.setActive(Tools.stringToBoolean(this.request.getParameter("active")));
			sp.setCurrencyId(HTMLTools.getHiddenValue(this.request,"currency"));
			sp.setTerritoryId(HTMLTools.getHiddenValue(this.request,"territory"));							
			sp.setDeliveryTime(Tools.stringToInt(this.request.getParameter("deliverytime")));
			sp.setDeliveryTimeUnitId(HTMLTools.getHiddenValue(this.request,"deliverytimeunit"));
			sp.setTransportCost(Tools.stringToDouble(this.request.getParameter("transportcost")));
			sp.setPackagingCost(Tools.stringToDouble(this.request.getParameter("packagingcost")));
			sp.setDescription(Tools.chkNull(this.request.getParameter("description")));
			sp.setUnitsPerLot(Tools.stringToDouble(this.request.getParameter("lotunits")));
			sp.setLotMeasuringTypeId(HTMLTools.getHiddenValue(this.request,"lotmeasuringtype"));
			sp.setPriorityId(HTMLTools.getHiddenValue(this.request,"priority"));
			sp.setConversionRate(Tools.stringToDouble(this.request.getParameter("conversionrate")));
			
			String response;
			if (sp.validate())
			{
				if (sp.save())
				{					
					this.application.getUpdateManager().resetSuppliedProductsTimestamp();
			
					response="{\"result\":true,\"object\":"+sp.toJSON()+"}";
				}
				else
					response="{\"result\":false,\"error\":"+sp.getLastError().toJSON(this.application,this.session)+"}";
			}
			else
				response="{\"result\":false,\"error\":"+new com.lanvinix.util.Error(com.lanvinix.util.Error.SUPPLIED_PRODUCT_DUPLICATED).toJSON(this.application,this.session)+"}";
				
			view=HTMLTools.jsonResponse(this.request,response);
		}	
		
		// AUTOCOMPLETE
		if (service.equalsIgnoreCase("AUTOCOMPLETE"))
		{								
			// Suggestions come from autocomplete for the typed text q, with bpid passed alongside,
			// and are rendered through the JSON object template.
			String	text=Tools.chkNull(request.getParameter("q"));	
			int bpid=Tools.stringToInt(this.request.getParameter("bpid"));
			
			SuppliedProducts sps=new SuppliedProducts(session);
			this.request.setAttribute("data",sps.autocomplete(bpid,text));
						
			view="templates/json_object.jsp";
		}		
		
		// SELECT
		if (service.equalsIgnoreCase("SELECT"))
			select();					
		
		// NEW_EXPRESS
		if (service.equalsIgnoreCase("NEW_EXPRESS"))
		{
			// Express creation fills only the essentials and marks the record active. Unlike NEW,
			// currency and measuring type come from the form, and results are shown as dialog
			// messages rather than JSON.
			int step=Tools.stringToInt(request.getParameter("step"));
			int spid=Tools.stringToInt(this.request.getParameter("spid"));			
			
			if (step==0)
			{
	        	view="templates/wizard.jsp";
	        	
	        	HTMLWindow html=new HTMLWindow();
	        	html.addTab("NEW","SUPPLIED_PRODUCT","suppliedproducts/express.jsp");
	        	this.request.setAttribute("topforms",html);
	            
	        	HTMLToolBar toolBar=new HTMLToolBar();
	        	toolBar.addButton("arrowr-s.gif","save()",true,"NEXT");
	            this.request.setAttribute("toolBar",toolBar);
	            this.request.setAttribute("spid",Integer.toString(spid));		          
			}
			
			if (step==1)
			{
				SuppliedProduct sp=new SuppliedProduct(session);
				sp.setCompanyId(Tools.stringToInt(this.request.getParameter("company")));
				sp.setInfoNodeId(Tools.stringToInt(this.request.getParameter("infonode")));
				sp.setSupplierId(HTMLTools.getHiddenValue(this.request,"supplier"));
				sp.setProductId(HTMLTools.getHiddenValue(this.request,"product"));		
				sp.setName(sp.getProduct().getName());
				sp.setPrice(Tools.stringToDouble(this.request.getParameter("price")));				
				sp.setCurrencyId(HTMLTools.getHiddenValue(this.request,"currency"));
				sp.setMeasuringTypeId(HTMLTools.getHiddenValue(this.request,"measuringtype"));			
				sp.setActive(true);
				
				// Validate, save and success are tried in that order, so a failed validate never
				// reaches save; on success the dialog just closes.
				if (!sp.validate())
					view=HTMLTools.showMessageAndCloseWindow(this.request,application.translate(session,"ERROR"),application.translate(session,"MSG_SUPPLIED_PRODUCT_DUPLICATED"),"DIALOG");
				else if (!sp.save())
					view=HTMLTools.showMessageAndCloseWindow(this.request,application.translate(session,"ERROR"),application.translate(session,sp.getLastError().getDescription()),"DIALOG");
				else
				{
					this.application.getUpdateManager().resetSuppliedProductsTimestamp();
									
					view=HTMLTools.closeWindow(this.request,"DIALOG");
				}
			}
		}
		
		// DUPLICATE
		if (service.equalsIgnoreCase("DUPLICATE"))
		{
			int spid=Tools.stringToInt(request.getParameter("spid"));					
			
			// The source record is loaded and the submitted form values are applied to it. The
			// clone of that modified object is what gets saved and returned, and the loaded record
			// itself is not saved here.
			SuppliedProduct sp=new SuppliedProduct(session,spid);
			sp.setSupplierId(HTMLTools.getHiddenValue(this.request,"supplier"));
			sp.setProductId(HTMLTools.getHiddenValue(this.request,"product"));
			sp.setCode(Tools.chkNull(this.request.getParameter("code")));
			sp.setName(Tools.chkNull(this.request.getParameter("name")));
			sp.setPrice(Tools.stringToDouble(this.request.getParameter("price")));
			sp.setMinimunOrderQuantity(Tools.stringToDouble(this.request.getParameter("minimunquantity")));
			sp.setMeasuringTypeId(HTMLTools.getHiddenValue(this.request,"measuringtype"));
			sp.setActive(Tools.stringToBoolean(this.request.getParameter("active")));
			sp.setCurrencyId(HTMLTools.getHiddenValue(this.request,"currency"));
			sp.setTerritoryId(HTMLTools.getHiddenValue(this.request,"territory"));							
			sp.setDeliveryTime(Tools.stringToInt(this.request.getParameter("deliverytime")));
			sp.setDeliveryTimeUnitId(HTMLTools.getHiddenValue(this.request,"deliverytimeunit"));
			sp.setTransportCost(Tools.stringToDouble(this.request.getParameter("transportcost")));
			sp.setPackagingCost(Tools.stringToDouble(this.request.getParameter("packagingcost")));
			sp.setDescription(Tools.chkNull(this.request.getParameter("description")));
			
			SuppliedProduct newSp=sp.clone();
						
			String response;
			if (newSp.save())
			{
				this.application.getUpdateManager().resetSuppliedProductsTimestamp();				
			
				response="{\"result\":true,\"object\":"+newSp.toJSON()+"}";
			}
			else
				response="{\"result\":false,\"error\":"+newSp.getLastError().toJSON(this.application,this.session)+"}";
			view=HTMLTools.jsonResponse(this.request,response);
		}						
		
		// LIST_PURCHASE_ORDER_DETAILS
		if (service.equalsIgnoreCase("LIST_PURCHASE_ORDER_DETAILS"))		
			this.listPurchaseOrderDetails();	
		
		
		// IMPORT SUPPLIED PRODUCTS
		if (service.equalsIgnoreCase("IMPORT"))
		{
			int step;
			// MUESTRA EL FRAME DE UPLOAD
			if ((step=Tools.stringToInt(request.getParameter("step")))==0)
			{
				// Step 0 shows the shared Excel upload frame, whose next URL re-enters this
				// service at step 1; step 1 loads the import page.
				pageName="miscellaneous/upload_excel.jsp";
				view="templates/emptywindow.jsp";						
	
				request.setAttribute("title","IMPORT");
				request.setAttribute("next","ftrack?action=SuppliedProductController&service=IMPORT&step=1");
			}
			
			// MUESTRA LA PAGINA DE IMPORTACION
			if (step==1)
			{
				pageName="uploads/supplied_products.jsp";
				view="templates/emptywindow.jsp";
			}						
		}
		
		// IMPORT BY SUPPLIER
		if (service.equalsIgnoreCase("IMPORT_BY_SUPPLIER"))
			this.importSuppliedProductsBySupplier();
		
		// DELETE
		if (service.equalsIgnoreCase("DELETE"))
		{						
			int spid=Tools.stringToInt(request.getParameter("spid"));					
			String response;						
			
			SuppliedProduct sp=new SuppliedProduct(session,spid);
			if (sp.delete())
			{				
				this.application.getUpdateManager().resetSuppliedProductsTimestamp();
				
				response="{\"result\":true,\"object\":"+sp.toJSON()+"}";
			}
			else
				response="{\"result\":false,\"error\":"+sp.getLastError().toJSON(this.application,this.session)+"}";
				
			view=HTMLTools.jsonResponse(this.request,response);
		}		
		
		// These attributes are set for every service, including those that answered with JSON.
		request.setAttribute("Edit",Boolean.TRUE);
		
		request.setAttribute("pageName",pageName);		
		request.setAttribute("pageTitle",pageTitle);	
		
		// retornamos la página a cargar
		return(view);
	}		
	
	/**
	 * Builds the query behind the list and select grids from the full supplied-products SQL, then
	 * addHTTPParameters applies the request's parameters to it, so the same request that picks a
	 * step also shapes the query.
	 */
	private com.lanvinix.dao.Query createListQuery()
	{
		boolean shortMode=Tools.stringToBoolean(this.request.getParameter("shortmode"));
		
		com.lanvinix.dao.Query query;
		if (shortMode)
		{			 				
			String sql=new SuppliedProducts(session).loadAllQuery();			
			query=new com.lanvinix.dao.Query(session,sql);
		}
		else
			query=new com.lanvinix.dao.Query(session,new SuppliedProducts(session).loadAllQuery());
		
		query.addHTTPParameters(this.request);	
		
		return(query);
	}
	
	/**
	 * Step 0 renders the filter frame around a new query, with the price and base measuring unit
	 * filters excluded and editSuppliedProduct as the row command. Step 1 rebuilds the query from
	 * the same parameters and returns a results page as JSON.
	 */
	public void list()
	{
		int step;
		// MUESTRA EL FRAME DE FILTROS
		if ((step=Tools.stringToInt(request.getParameter("step")))==0)
		{
			pageName="suppliedproducts/list.jsp";
			view="templates/emptywindow.jsp";	
			
			request.setAttribute("query",createListQuery());
			
			// Filter names in this list are delimited by semicolons at both ends.
			request.setAttribute("excludedFilters",";price;base_measuring_unit;");
			
			request.setAttribute("command","editSuppliedProduct");
		}		
		
		// MUESTRA LA LISTA DE RESULTADOS
		if (step==1)
		{			
			request.setAttribute("query",createListQuery());				
			
			pageName="miscellaneous/display_virtual_query_pager.jsp";
			view="templates/json_page.jsp";
		}			
	}	
	
	/**
	 * Step 0 opens the selection window, step 1 returns result pages, and step 2 sends the chosen
	 * record to the top window and closes the window named select_supplied_product. label and
	 * shortmode are placed on the request at every step.
	 */
	private void select()
	{
		int step=Tools.stringToInt(request.getParameter("step"));
		String label=Tools.chkNull(request.getParameter("label"));
		String q=Tools.chkNull(request.getParameter("q"));
		boolean shortMode=Tools.stringToBoolean(this.request.getParameter("shortmode"));
		
		request.setAttribute("label",label);
		request.setAttribute("shortmode",shortMode);		
		
		// MUESTRA LA LISTA DE SELECCION
		if (step==0)
		{									
			int bpid=Tools.stringToInt(request.getParameter("bpid"));			
			
			pageName="suppliedproducts/select.jsp";
			pageTitle="PRODUCTS";
			
			request.setAttribute("query",createListQuery());
			request.setAttribute("command","sendBack");
			request.setAttribute("q",q);				
			
			view="templates/emptywindow.jsp";						
		}		
		
		// MUESTRA LA LISTA DE RESULTADOS
		if (step==1)
		{			
			request.setAttribute("query",createListQuery());				
			
			pageName="miscellaneous/display_virtual_query_pager.jsp";
			view="templates/json_page.jsp";			
		}						
		
		if (step==2)
		{								
			int spid=Tools.stringToInt(request.getParameter("spid"));					
			SuppliedProduct sp=new SuppliedProduct(session,spid);	
			
			// escape the label so it cannot break out of the JavaScript string literal
			String safeLabel=label.replace("\\","\\\\").replace("'","\\'").replace("\n","\\n").replace("\r","\\r").replace("</","<\\/");
			
			// Backslashes are doubled before the other replacements so that the backslashes added
			// later are not doubled again. For example, O'Neil becomes O\'Neil, and a label
			// containing </script> becomes <\/script>, which cannot end the script element early.
			// The object value is inserted as raw JSON, not as a quoted string.
			String script=
				"<script>\n"+
				"window.top.object_label='"+safeLabel+"';\n"+
				"window.top.object_value="+sp.toJSON()+";\n"+
				"window.top.closeWindow('select_supplied_product');\n"+
				"</script>\n";	
			view=HTMLTools.drawString(request,script);
		}		
	}
	
	/**
	 * Replies with a JSON grid of the purchase-order lines loaded for supplied product spid, where
	 * total is their count and rows holds one object per line.
	 */
	private void listPurchaseOrderDetails()
	{
		int spid=Tools.stringToInt(request.getParameter("spid"));
		
		PurchaseOrderDetails pds;
		(pds=new PurchaseOrderDetails(session)).loadBySuppliedProductId(spid);
		
		StringBuffer rows;
		(rows=new StringBuffer()).append("{\"total\":"+Integer.toString(pds.getCount())+",\"rows\":[");
		// A comma precedes every row except the first, so two lines give [{...},{...}] with no
		// trailing comma.
		for (int i=0;i<pds.getCount();i++)
		{
			PurchaseOrderDetail pd=pds.getItem(i);
			
			if (i>0)
				rows.append(",");
			// The row id is the purchase order's id, not the line's, so two lines of one order
			// share an id.
			rows.append("{\"id\":\""+Integer.toString(pd.getPurchaseOrderId())+"\",");
			
			rows.append("\"purchaseOrder\":\""+Tools.stringToJSONString(pd.getPurchaseOrder().getCode())+"\",");
			rows.append("\"date\":\""+Tools.stringToJSONString(pd.getPurchaseOrder().getCreated().toHTML5String())+"\",");
			rows.append("\"units\":\""+Tools.formatNumber(session,pd.getUnits())+"\",");
			// The formatted price and the order currency's symbol are joined with no space between
			// them before JSON escaping.
			rows.append("\"unitPrice\":\""+Tools.stringToJSONString(Tools.formatNumber(session,pd.getUnitPrice())+pd.getPurchaseOrder().getCurrency().getSymbol())+"\",");
			rows.append("\"icon\":\"icon-purchaseorder\"}");
		}
		rows.append("]}");
		
		this.view=HTMLTools.jsonResponse(this.request,rows.toString());
	}	
	
	/**
	 * Three steps: step 0 asks for supplier and territory, step 1 shows the upload frame, and step
	 * 2 processes the uploaded spreadsheet against that supplier and territory and draws an HTML
	 * summary.
	 */
	public void importSuppliedProductsBySupplier()
	{
		int step;
		// MUESTRA EL SELECT DEL SUPPLIER Y LA TERRITORY
		if ((step=Tools.stringToInt(request.getParameter("step")))==0)
		{
			pageName="suppliedproducts/import_1.jsp";		
			view="templates/emptywindow.jsp";
		}
		
		// MUESTRA EL FRAME DE UPLOAD
		if (step==1)
		{
			// Step 1 reads supplier and territory from the step-0 form and passes them to step 2
			// as bpid and teid in the upload frame's next URL.
			int bpid=HTMLTools.getHiddenValue(this.request,"supplier");
			int teid=HTMLTools.getHiddenValue(this.request,"territory");
			
			pageName="miscellaneous/upload_excel.jsp";
			view="templates/emptywindow.jsp";						

			request.setAttribute("title","IMPORT");
			request.setAttribute("next","ftrack?action=SuppliedProductController&service=IMPORT_BY_SUPPLIER&step=2&bpid="+Integer.toString(bpid)+"&teid="+Integer.toString(teid));
		}
		
		// PROCESA EL FICHERO SUBIDO
		if (step==2)
		{
			// Step 2 reads those ids back from the request under the names bpid and teid.
			int bpid=HTMLTools.getHiddenValue(this.request,"bpid");	
			int teid=HTMLTools.getHiddenValue(this.request,"teid");
			
			String html="";
														
			FileUploader upload=new FileUploader(session,request);
			
			StringBuffer errors;
			errors=new StringBuffer();
			// Rows are processed only when the upload succeeds; otherwise the reply is a plain
			// failure message.
			if (upload.doUpload())
			{
				String fileName=upload.getTempFileName();
				
				SimpleExcelSheetReader reader;
				int rows=(reader=new SimpleExcelSheetReader(fileName)).getRowsCount(0);
				
				int ok=0;
				// Row 0 of the first sheet is skipped as a header. Columns 0 to 6 hold product
				// code, price, name, supplier code, minimum order quantity, delivery days and
				// units per lot.
				for (int i=1;i<rows;i++)
				{
					String code1=reader.read(0,i,0);	
					double price=Tools.stringToDouble(reader.read(0,i,1));
					String name=Tools.chkNull(reader.read(0,i,2));
					String code2=Tools.chkNull(reader.read(0,i,3));
					double minimunUnits=Tools.stringToDouble(reader.read(0,i,4));		
					int daysDelivery=Tools.stringToInt(reader.read(0,i,5));
					double unitsPerLot=Tools.stringToDouble(reader.read(0,i,6));
					
					// Prints progress for every row to standard output.
					System.out.println(Integer.toString(i)+" of "+Integer.toString(rows));					
					
					// A row needs a positive price and a product code longer than three
					// characters. Any other row is logged as an invalid price, even when only the
					// code is too short.
					if ((price>0) && (code1.length()>3))
					{
						Product p;
						// The code is first used to load a product directly; if that leaves the
						// product new, the code is tried as its external code 1.
						if ((p=new Product(session,code1)).isNew())
							p.loadUsingExternalCode1(code1);
											
						
						if (!p.isNew())																					
						{															
							SuppliedProduct sp;
							(sp=new SuppliedProduct(session)).loadUsingProductAndTerritoryAndSupplier(p.getId(),teid,bpid);
							
							// An existing record for this product, territory and supplier only has
							// its price replaced, and this is the only case that increments ok.
							if (!sp.isNew())
							{
								sp.setPrice(price);
																									
								sp.save();
							
								ok++;
							}
							else
							{	
								// no existe: se crea un nuevo producto suministrado
								SuppliedProduct newSp=new SuppliedProduct(session);
								// With no matching record, a new active one is built from the row,
								// taking currency from the product's selling currency and
								// measuring type from the product, and a line is still added to
								// the error list.
								newSp.setProductId(p.getId());
								newSp.setActive(true);
								newSp.setCompanyId(1);
								newSp.setSupplierId(bpid);
								newSp.setCurrencyId(p.getSellingCurrencyId());
								newSp.setMeasuringTypeId(p.getMeasuringTypeId());
								newSp.setName(name);
								newSp.setName2(name);
								newSp.setTerritoryId(teid);
								newSp.setPrice(price);
								newSp.setDeliveryTime(daysDelivery);
								newSp.setDeliveryTimeUnitId(1075);
								newSp.setCode(code2);
								newSp.setMinimunOrderQuantity(minimunUnits);
								newSp.setUnitsPerLot(unitsPerLot);
								newSp.save();
								
								errors.append("Line "+Integer.toString(i)+":"+"Supplied Product not found<br>");
							}							
						}
						else
							errors.append("Line "+Integer.toString(i)+":"+"Product not found ("+Tools.stringToXMLString(code1)+")<br>");
					}
					else
						errors.append("Line "+Integer.toString(i)+":"+"Invalid price<br>");
				}		
				
				// Total counts every sheet row, including the header. Rejected is data rows minus
				// ok: for example, 11 rows with 7 repriced gives 3, and that figure includes rows
				// that created new records.
				html="Done.<br>"+"Total:"+Integer.toString(rows)+"<br>"+"Rechazados:"+Integer.toString((rows-1)-ok)+"<br>";				
				html+=errors.toString();	
			}
			else
				html="Problemas cargando el fichero";
			
			this.view=HTMLTools.drawString(this.request,html);
		}
	}	
}
