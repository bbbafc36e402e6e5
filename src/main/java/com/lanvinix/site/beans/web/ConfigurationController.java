/*
 * Routes configuration requests from the web tier. The "service" parameter picks a settings area,
 * and the "step" parameter picks the phase within it. Step 0 usually fills request attributes and
 * names a JSP form. Step 1 (or 2) copies submitted fields into the session's Parameters, or into a
 * freshly loaded one, saves it and installs it back on the Session. Whichever branch runs, the
 * method finally publishes pageName, pageTitle, pageSection and the edit flag as request
 * attributes and returns pageTemplate as the view to render.
 */
package com.lanvinix.site.beans.web;

import com.lanvinix.crm.Address.Address;
import com.lanvinix.crm.Attachment.Attachment;
import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.session.Application;
import com.lanvinix.session.MailConfiguration;
import com.lanvinix.session.Modules;
import com.lanvinix.session.Parameters;
import com.lanvinix.session.Session;
import com.lanvinix.site.beans.html.FileUploader;
import com.lanvinix.site.beans.html.HTMLToolBar;
import com.lanvinix.site.beans.html.HTMLTools;
import com.lanvinix.site.beans.html.HTMLWindow;
import com.lanvinix.site.http.RequestHandler;
import com.lanvinix.util.Tools;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * Handles every configuration screen behind one RequestHandler entry point. The result of a
 * request is held in instance fields that are assigned during the call and read at its end, so the
 * instance is stateful between calls.
 */
public class ConfigurationController implements RequestHandler {

    /**
     * Holds the service selector of the current call. It is overwritten at the start of every
     * request and falls back to MAIN when the parameter is absent.
     */
    private String service = null;

    /**
     * These view fields are never reset when handleRequest starts. A branch that leaves one
     * untouched returns whatever value this instance held from an earlier call, or the initial
     * empty string on the first call.
     */
    private String pageName = "";
    private String pageTitle = "";
    private String pageSection = "";
    private String pageTemplate = "";

    /**
     * Stored from the arguments on every call so that branches can write scoped attributes, as
     * SHOP does when it puts pSession back into session scope.
     */
    private PageContext context;

    private HttpServletRequest httpRequest;

    /**
     * Published to the view as the "Edit" request attribute at the end of every call.
     */
    private int editMode = 1;

    /**
     * Taken from the "pSession" session-scope attribute. Every saving branch reads the current
     * Parameters from it or writes new Parameters to it.
     */
    private Session session;

    /**
     * Taken from the "pApplication" application-scope attribute. Here it is only used to translate
     * the SHOP confirmation texts.
     */
    private Application application;

    /**
     * Dispatches on service and step, then returns the view path or generated response text. It is
     * synchronized because the fields below are shared across calls on one instance, so two
     * concurrent requests cannot interleave their writes to pageName or pageTemplate. Branches are
     * separate if statements rather than else-if, but equalsIgnoreCase against distinct literals
     * lets at most one match. For example, service=mail_server&step=1 reaches the mail save
     * branch.
     */
    @Override
    public synchronized String handleRequest(PageContext context, HttpServletRequest httpRequest) throws Exception {

        this.context = context;

        this.httpRequest = httpRequest;

        // Both lookups must succeed before any saving branch runs, because those branches call
        // methods on session and application without a null check.
        application = (Application) context.getAttribute("pApplication", PageContext.APPLICATION_SCOPE);
        session = (Session) context.getAttribute("pSession", PageContext.SESSION_SCOPE);

        service = httpRequest.getParameter("service");

        // A missing service parameter means the main configuration page. An unknown non-null value
        // matches no branch, and the method returns the previous field values.
        if (service == null) {
            service = "MAIN";
        }

        // The main page is the only branch that sets pageTitle here. Other step 0 pages keep
        // whatever title the fields already hold.
        if (service.equalsIgnoreCase("MAIN")) {
            pageName = "configuration/main.jsp";
            pageTitle = "CONFIGURATION";
            pageTemplate = "templates/emptywindow.jsp";
        }

        // Mail server settings: step 0 shows the form, and step 1 stores the submitted incoming
        // and outgoing server details.
        if (service.equalsIgnoreCase("MAIL_SERVER")) {

            // A step value that no case matches leaves every view field unchanged. The same holds
            // for every switch in this method.
            switch (Tools.stringToInt(this.httpRequest.getParameter("step"))) {

                case 0:
                    pageTemplate = "templates/emptywindow.jsp";
                    pageName = "configuration/mail_server.jsp";
                    break;

                case 1: {
                    // Edits the MailConfiguration held by the session's current Parameters, then
                    // hands it back through setMailConfiguration before saving.
                    MailConfiguration mailConfiguration = session.getParameters().getMailConfiguration();

                    // The incoming server type is fixed rather than read from the form. The
                    // remaining fields come from the request, with chkNull applied to text fields
                    // and stringToInt to ports.
                    mailConfiguration.setIncomingServerType(1);
                    mailConfiguration.setIncomingServer(Tools.chkNull(this.httpRequest.getParameter("ihost")));
                    mailConfiguration.setIncomingServerPort(Tools.stringToInt(this.httpRequest.getParameter("iport")));
                    mailConfiguration.setIncomingServerUser(Tools.chkNull(this.httpRequest.getParameter("iuser")));
                    mailConfiguration.setIncomingServerPassword(Tools.chkNull(this.httpRequest.getParameter("ipassword")));
                    mailConfiguration.setOutgoingServer(Tools.chkNull(this.httpRequest.getParameter("ohost")));
                    mailConfiguration.setOutgoingServerPort(Tools.stringToInt(this.httpRequest.getParameter("oport")));
                    mailConfiguration.setOutgoingServerUser(Tools.chkNull(this.httpRequest.getParameter("ouser")));
                    mailConfiguration.setOutgoingServerPassword(Tools.chkNull(this.httpRequest.getParameter("opassword")));

                    // The configuration is set back and then saved. Persistence therefore includes
                    // the fields just written, and the session keeps the same Parameters object.
                    session.getParameters().setMailConfiguration(mailConfiguration);
                    session.getParameters().save();

                    // Instead of a JSP path, the returned template is whatever
                    // HTMLTools.drawString produces from a script that tells the top window to
                    // close the dialog. pageName keeps its earlier value.
                    pageTemplate = HTMLTools.drawString(this.httpRequest, "<script>\nwindow.top.closeWindow('dialog');\n</script>\n");

                }
                break;
            }
        }

        // Module management: step 0 shows the feature switches, and step 1 writes all of them from
        // the posted checkboxes.
        if (service.equalsIgnoreCase("MODULES")) {
      
            switch (Tools.stringToInt(this.httpRequest.getParameter("step"))) {

                case 0:
                    pageTemplate = "templates/emptywindow.jsp";
                    pageName = "configuration/module_management.jsp";
                    break;

                case 1: {

                    // Builds a new Parameters for the session's partition instead of editing
                    // session.getParameters(). The features are written onto that new object,
                    // which replaces the session's object after saving.
                    Parameters parameters = new Parameters(session, session.getPartitionId());

                    // configure features
                    
                    boolean value = Tools.stringToBoolean(this.httpRequest.getParameter("budgets"));

                    // Each feature is read from its own request field and written straight to
                    // features. A field missing from the post is passed to stringToBoolean like
                    // any other value.
                    parameters.getModules().features.setBudgets(value);

                    value = Tools.stringToBoolean(this.httpRequest.getParameter("marketing"));

                    parameters.getModules().features.setMarketing(value); // enables disables the modules controlled by feature

                    // also disable coupons modules if marketing is disabled
                    
                    if (value == false) {
                        // Switching marketing off also forces coupons inactive. Switching it on
                        // does not reactivate coupons, so their state then stays as loaded.
                        parameters.getModules().coupons.setActive(false);
                    }

                    value = Tools.stringToBoolean(this.httpRequest.getParameter("salesforceautomation"));

                    parameters.getModules().features.setSalesForceAutomation(value);

                    value = Tools.stringToBoolean(this.httpRequest.getParameter("sales"));

                    parameters.getModules().features.setSales(value); // enables disables the modules controlled by feature

                    value = Tools.stringToBoolean(this.httpRequest.getParameter("purchases"));

                    parameters.getModules().features.setPurchases(value); // enables disables the modules controlled by feature

                    value = Tools.stringToBoolean(this.httpRequest.getParameter("stores"));

                    parameters.getModules().features.setWarehouses(value); // enables disables the modules controlled by feature
                    
                    value = Tools.stringToBoolean(this.httpRequest.getParameter("sga"));

                    parameters.getModules().features.setSGA(value);
                    
                    value = Tools.stringToBoolean(this.httpRequest.getParameter("invoices"));

                    parameters.getModules().features.setInvoicing(value); // enables disables the modules controlled by feature

                    // disable payments too if invoices are disabled
                    
                    if (value == false) {
                        // Payments are switched off through the public active field when invoicing
                        // is disabled. As with coupons, enabling invoicing leaves payments as
                        // loaded.
                        parameters.getModules().payments.active = false;
                    }

                    value = Tools.stringToBoolean(this.httpRequest.getParameter("css"));

                    parameters.getModules().features.setCSS(value); // enables disables the modules controlled by feature

                    value = Tools.stringToBoolean(this.httpRequest.getParameter("documents"));

                    parameters.getModules().features.setDocuments(value); // enables disables the modules controlled by feature

                    value = Tools.stringToBoolean(this.httpRequest.getParameter("project"));

                    parameters.getModules().features.setProjects(value); // enables disables the modules controlled by feature

                    value = Tools.stringToBoolean(this.httpRequest.getParameter("project"));

                    parameters.getModules().features.setProjects(value); // enables disables the modules controlled by feature

                    value = Tools.stringToBoolean(this.httpRequest.getParameter("cms"));

                    parameters.getModules().features.setCMS(value); // enables disables the modules controlled by feature
                    
                   // Manufacturing and asset management are only written in this branch. INSTALL,
                   // which also builds a fresh Parameters, leaves both as loaded.
                   value = Tools.stringToBoolean(this.httpRequest.getParameter("manufacturing"));

                    parameters.getModules().features.setManufacturing(value); // enables disables the modules controlled by feature

                   value = Tools.stringToBoolean(this.httpRequest.getParameter("assets"));

                    parameters.getModules().features.setAssetManagement(value); // enables disables the modules controlled by feature
                    
                    // The save happens before the session swap. A failing save throws out of
                    // handleRequest, and the session keeps its previous Parameters.
                    parameters.save();

                    session.setParameters(parameters);

                    // This step answers with the JSON text {"result":true} built by
                    // HTMLTools.jsonResponse rather than closing a dialog, so its caller expects
                    // JSON.
                    pageTemplate = HTMLTools.jsonResponse(this.httpRequest, "{\"result\":true}");
                }
                break;   
                
            }
        }        
        
        // General parameters: currency, number formatting, query limits, date format and the lock
        // and cross-reference switches.
        if (service.equalsIgnoreCase("PARAMETERS")) {

            switch (Tools.stringToInt(this.httpRequest.getParameter("step"))) {

                case 0:
                    pageTemplate = "templates/emptywindow.jsp";
                    pageName = "configuration/parameters.jsp";
                    break;

                case 1: {

                    // Unlike MODULES, this edits the session's current Parameters in place. Each
                    // setter changes the live session object even before save runs.
                    Parameters parameters = session.getParameters();

                    // The currency comes through HTMLTools.getHiddenValue, while the other fields
                    // are read directly with getParameter.
                    parameters.setDefaultCurrencyId(HTMLTools.getHiddenValue(this.httpRequest, "currency"));

                    parameters.setDecimalPlaces(Tools.stringToInt(this.httpRequest.getParameter("decimalplaces")));
                    parameters.setMaxQueryRecords(Tools.stringToInt(this.httpRequest.getParameter("maxqueryrecords")));
                    parameters.setMaxAutocompleteRecords(Tools.stringToInt(this.httpRequest.getParameter("maxautocompleterecords")));
                    
                    parameters.setSqlDateFormat(Tools.chkNull(this.httpRequest.getParameter("sqldateformat")));

                    parameters.setDecimalSeparator(Tools.chkNull(this.httpRequest.getParameter("decimalseparator")));
                    parameters.setThousandsSeparator(Tools.chkNull(this.httpRequest.getParameter("thousandsseparator")));

                    // Boolean switches are parsed by stringToBoolean. For example, an unchecked
                    // box posts no field, and what that becomes depends on how stringToBoolean
                    // treats a missing value.
                    parameters.setTranslateXRefs(Tools.stringToBoolean(this.httpRequest.getParameter("translatexrefs")));
                    parameters.setUseLockControl(Tools.stringToBoolean(this.httpRequest.getParameter("uselockcontrol")));
                    
                    parameters.save();

                    this.session.setParameters(parameters);

                    pageTemplate = HTMLTools.drawString(this.httpRequest, "<script>\nwindow.top.closeWindow('dialog');\n</script>\n");
                }
                break;
                
            }
        }

        // Online shop settings: step 0 shows the shop page, step 1 shows the extended shop page,
        // and step 2 saves the shop's home id.
        if (service.equalsIgnoreCase("SHOP")) {

            switch (Tools.stringToInt(this.httpRequest.getParameter("step"))) {

                case 0:
                    pageTemplate = "templates/emptywindow.jsp";
                    pageName = "configuration/shop.jsp";
                    break;

                case 1: {

                    // Step 1 saves nothing. It only selects the extended page and gives it the
                    // SHOP title.
                    pageName = "configuration/shop_ext.jsp";
                      
                    pageTitle = "SHOP";
                    pageTemplate = "templates/emptywindow.jsp";

                }
                break;
                
                case 2: {

                    // Like MODULES, this loads a fresh Parameters for the partition and edits its
                    // Modules.
                    Parameters parameters = new Parameters(session, session.getPartitionId());

                    Modules modules = parameters.getModules();

                    modules.onlineShop.setHomeId(HTMLTools.getHiddenValue(this.httpRequest, "home"));

                    // The Modules object is set back explicitly before the save, so the home id
                    // written through modules.onlineShop is part of what gets persisted.
                    parameters.setModules(modules);

                    parameters.save();

                    session.setParameters(parameters);
                    
                    // Besides replacing the session's Parameters, this step also writes the
                    // Session object back into session scope under pSession, the same key it was
                    // read from at the start.
                    context.setAttribute("pSession", session, PageContext.SESSION_SCOPE);

                    // Builds an onload script calling ok() with the translated WARNING and
                    // MSG_INFORMATION_SAVED_OK texts. The extended page then shows a saved notice
                    // while staying open.
                    this.httpRequest.setAttribute("onload", "ok('" + application.translate(session, "WARNING") + "','" + application.translate(session, "MSG_INFORMATION_SAVED_OK") + "')");

                    pageName = "configuration/shop_ext.jsp";
                      
                    pageTemplate = "templates/emptywindow.jsp";

                }
                break;     
                
            }
        }

        // Logo upload: step 0 shows the generic upload page, and step 1 receives the file and
        // stores it as the logo attachment.
        if (service.equalsIgnoreCase("UPLOAD_LOGO")) {

            switch (Tools.stringToInt(this.httpRequest.getParameter("step"))) {

                case 0: {
                    pageName = "miscellaneous/file_upload.jsp";
                    this.httpRequest.setAttribute("onload", "");
                    // The command attribute points the upload form back to this controller with
                    // step=1. Every failure path below sets it again, so a retry posts to the same
                    // place.
                    this.httpRequest.setAttribute("command", "ftrack?action=ConfigurationController&service=UPLOAD_LOGO&step=1");
                    pageTemplate = "templates/emptywindow.jsp";
                }
                break;

                case 1:
                    // Case 1 has no braces, so fileUploader and attachment are scoped to the whole
                    // switch body. Any case added after it would share those names.
                    FileUploader fileUploader = new FileUploader(session, this.httpRequest);

                    if (fileUploader.doUpload()) {

                        // Opens the Attachment under the current logo id. A successful store then
                        // writes into that attachment, and its id becomes the logo id.
                        Attachment attachment = new Attachment(session, session.getParameters().getLogoId());

                        attachment.setFileName(fileUploader.getSourceFileName());

                        // Stores the uploaded temporary file. Only on success are the logo id
                        // updated, the Parameters saved and the parent window refreshed through
                        // refreshParentAndCloseWindow.
                        if (attachment.store(fileUploader.getTempFileName())) {
                            session.getParameters().setLogoId(attachment.getId());
                            session.getParameters().save();
                            pageTemplate = HTMLTools.refreshParentAndCloseWindow(this.httpRequest, "UPLOAD_LOGO", "");
                        } else {
                            // When storing fails, the upload page is shown again with an error()
                            // onload built from the attachment's last error message.
                            pageName = "miscellaneous/file_upload.jsp";
                            this.httpRequest.setAttribute("onload", "error('ERROR','Operation Canceled:" + attachment.getLastErrorMessage() + "');");
                            this.httpRequest.setAttribute("command", "ftrack?action=ConfigurationController&service=UPLOAD_LOGO&step=1");
                            pageTemplate = "templates/emptywindow.jsp";
                        }

                    } else {
                        // When the upload itself fails, nothing is stored and the logo id is
                        // untouched. The error comes from the uploader instead of the attachment.
                        pageName = "miscellaneous/file_upload.jsp";
                        this.httpRequest.setAttribute("onload", "error('ERROR','Operation Canceled:" + fileUploader.getLastErrorMessage() + "');");
                        this.httpRequest.setAttribute("command", "ftrack?action=ConfigurationController&service=UPLOAD_LOGO&step=1");
                        pageTemplate = "templates/emptywindow.jsp";
                    }

                    break;
                    
            }
        }             

        // Purchase order settings. Step 0 builds a wizard window with a single configuration tab,
        // and step 1 saves the submitted fields.
        if (service.equalsIgnoreCase("PURCHASE_ORDER_PARAMETERS")) {

            switch (Tools.stringToInt(this.httpRequest.getParameter("step"))) {

                case 0: {

                    // The window is built in code and handed to templates/wizard.jsp through the
                    // "topforms" attribute. The same pattern repeats in every *_PARAMETERS branch
                    // below.
                    HTMLWindow html = new HTMLWindow(210);

                    html.addTab("CONFIGURATION", "CONFIGURATION", "configuration/parameters_purchaseorder.jsp");

                    this.httpRequest.setAttribute("topforms", html);

                    HTMLToolBar toolBar = new HTMLToolBar();

                    // The toolbar's NEXT button runs the page's save() script, which is expected
                    // to post back with step=1.
                    toolBar.addButton("arrowr-s.gif", "save()", true, "NEXT");

                    this.httpRequest.setAttribute("toolBar", toolBar);

                    this.httpRequest.setAttribute("onload", "");

                    pageTemplate = "templates/wizard.jsp";
                }
                break;

                case 1: {

                    // Edits the session's live Parameters, as the other *_PARAMETERS save steps
                    // do, then saves it and sets the same object back on the session.
                    Parameters parameters = session.getParameters();

                    parameters.getModules().purchaseOrders.setFilterByCompany(Tools.stringToBoolean(this.httpRequest.getParameter("filtercompany")));
                    parameters.getModules().purchaseOrders.setFilterByInfoNode(Tools.stringToBoolean(this.httpRequest.getParameter("filterinfonode")));                    
                                        
                    parameters.getModules().purchaseOrders.setCRUDTaxesCount(Tools.stringToInt(this.httpRequest.getParameter("taxescount")));
                    parameters.getModules().purchaseOrders.setCRUDIncomeTaxesCount(Tools.stringToInt(this.httpRequest.getParameter("incometaxescount")));

                    parameters.getModules().purchaseOrders.setMoreThanOneStore(Tools.stringToBoolean(this.httpRequest.getParameter("morethanonestore")));

                    parameters.getModules().purchaseOrders.setTerritoryRequired(Tools.stringToBoolean(this.httpRequest.getParameter("territoryrequired")));

                    // Integer fields such as the auto-archive days ("aad") and precision pass
                    // through stringToInt, so a non-numeric value is handled by that helper rather
                    // than here.
                    parameters.getModules().purchaseOrders.setAutoArchiveAfterDays(Tools.stringToInt(this.httpRequest.getParameter("aad")));

                    parameters.getModules().purchaseOrders.setPrecision(Tools.stringToInt(this.httpRequest.getParameter("precision")));
                    
                    parameters.getModules().purchaseOrders.setDifferentMeasuringTypeAllowed(Tools.stringToBoolean(this.httpRequest.getParameter("differentmeasuring")));

                    // The stock management switch is only applied when the warehouses feature is
                    // off. With warehouses on, the posted "stockmanagement" value is ignored and
                    // stocks keeps its current active state.
                    if (!parameters.getModules().features.isWarehouses()) {
                        parameters.getModules().stocks.setActive(Tools.stringToBoolean(this.httpRequest.getParameter("stockmanagement")));
                    }

                    parameters.save();

                    session.setParameters(parameters);

                    pageTemplate = HTMLTools.drawString(this.httpRequest, "<script>\nwindow.top.closeWindow('dialog');\n</script>\n");
                }
                break;

            }
        }

        // Delivery note settings follow the same wizard-then-save pattern, but precision is the
        // only stored field.
        if (service.equalsIgnoreCase("DELIVERY_NOTE_PARAMETERS")) {

            switch (Tools.stringToInt(this.httpRequest.getParameter("step"))) {

                case 0: {

                    HTMLWindow html = new HTMLWindow(210);

                    html.addTab("CONFIGURATION", "CONFIGURATION", "configuration/parameters_delivery_notes.jsp");

                    this.httpRequest.setAttribute("topforms", html);

                    HTMLToolBar toolBar = new HTMLToolBar();

                    toolBar.addButton("arrowr-s.gif", "save()", true, "NEXT");

                    this.httpRequest.setAttribute("toolBar", toolBar);

                    this.httpRequest.setAttribute("onload", "");

                    pageTemplate = "templates/wizard.jsp";
                }
                break;

                case 1: {

                    Parameters parameters = session.getParameters();

                    // Only deliveryNotes precision changes. Every other module setting stays as it
                    // is in the session's Parameters.
                    parameters.getModules().deliveryNotes.setPrecision(Tools.stringToInt(this.httpRequest.getParameter("precision")));

                    parameters.save();

                    session.setParameters(parameters);

                    pageTemplate = HTMLTools.drawString(this.httpRequest, "<script>\nwindow.top.closeWindow('dialog');\n</script>\n");
                }
                break;

            }
        }
        
        // Invoice settings: the same two-step pattern, saving only invoices precision.
        if (service.equalsIgnoreCase("INVOICE_PARAMETERS")) {

            switch (Tools.stringToInt(this.httpRequest.getParameter("step"))) {

                case 0: {

                    HTMLWindow html = new HTMLWindow(210);

                    html.addTab("CONFIGURATION", "CONFIGURATION", "configuration/parameters_invoices.jsp");

                    this.httpRequest.setAttribute("topforms", html);

                    HTMLToolBar toolBar = new HTMLToolBar();

                    toolBar.addButton("arrowr-s.gif", "save()", true, "NEXT");

                    this.httpRequest.setAttribute("toolBar", toolBar);

                    this.httpRequest.setAttribute("onload", "");

                    pageTemplate = "templates/wizard.jsp";
                }
                break;

                case 1: {

                    Parameters parameters = session.getParameters();

                    parameters.getModules().invoices.setPrecision(Tools.stringToInt(this.httpRequest.getParameter("precision")));

                    parameters.save();

                    session.setParameters(parameters);

                    pageTemplate = HTMLTools.drawString(this.httpRequest, "<script>\nwindow.top.closeWindow('dialog');\n</script>\n");
                }
                break;

            }
        }

        // Product settings: company and info-node filtering, the autocomplete search keys and
        // limits, and whether variants are used.
        if (service.equalsIgnoreCase("PRODUCT_PARAMETERS")) {

            switch (Tools.stringToInt(this.httpRequest.getParameter("step"))) {

                case 0: {

                    HTMLWindow html = new HTMLWindow(210);

                    html.addTab("CONFIGURATION", "CONFIGURATION", "configuration/parameters_products.jsp");

                    this.httpRequest.setAttribute("topforms", html);

                    HTMLToolBar toolBar = new HTMLToolBar();

                    toolBar.addButton("arrowr-s.gif", "save()", true, "NEXT");

                    this.httpRequest.setAttribute("toolBar", toolBar);

                    this.httpRequest.setAttribute("onload", "");

                    pageTemplate = "templates/wizard.jsp";
                }
                break;

                case 1: {

                    Parameters parameters = session.getParameters();

                    parameters.getModules().products.setFilterByCompany(Tools.stringToBoolean(this.httpRequest.getParameter("filtercompany")));
                    parameters.getModules().products.setFilterByInfoNode(Tools.stringToBoolean(this.httpRequest.getParameter("filterinfonode")));                    
                                        
                    // Each autocompletion key is an independent flag, so any combination of code,
                    // EAN, IMPA, ISSA, name and alias can be enabled at once.
                    parameters.getModules().products.setAutocompleteByCode(Tools.stringToBoolean(this.httpRequest.getParameter("autocompletebycode")));
                    parameters.getModules().products.setAutocompleteByEANCode(Tools.stringToBoolean(this.httpRequest.getParameter("autocompletebyeancode")));
                    parameters.getModules().products.setAutocompleteByIMPACode(Tools.stringToBoolean(this.httpRequest.getParameter("autocompletebyimpacode")));
                    parameters.getModules().products.setAutocompleteByISSACode(Tools.stringToBoolean(this.httpRequest.getParameter("autocompletebyissacode")));
                    parameters.getModules().products.setAutocompleteByName(Tools.stringToBoolean(this.httpRequest.getParameter("autocompletebyname")));
                    parameters.getModules().products.setAutocompleteByAlias(Tools.stringToBoolean(this.httpRequest.getParameter("autocompletebyalias")));                    
                    parameters.getModules().products.setAutocompleteMaxRecords(Tools.stringToInt(this.httpRequest.getParameter("autocompletemaxrecords")));
                    parameters.getModules().products.setAutocompleteMinChars(Tools.stringToInt(this.httpRequest.getParameter("autocompleteminchars")));
                    parameters.getModules().products.setUseVariants(Tools.stringToBoolean(this.httpRequest.getParameter("usevariants")));
                    parameters.save();

                    session.setParameters(parameters);

                    pageTemplate = HTMLTools.drawString(this.httpRequest, "<script>\nwindow.top.closeWindow('dialog');\n</script>\n");
                }
                break;

            }
        }
        
        // Store settings save the batch and serial number tracking flags on the stocks module.
        if (service.equalsIgnoreCase("STORE_PARAMETERS")) {

            switch (Tools.stringToInt(this.httpRequest.getParameter("step"))) {

                case 0: {

                    HTMLWindow html = new HTMLWindow(210);

                    html.addTab("CONFIGURATION", "CONFIGURATION", "configuration/parameters_stores.jsp");

                    this.httpRequest.setAttribute("topforms", html);

                    HTMLToolBar toolBar = new HTMLToolBar();

                    toolBar.addButton("arrowr-s.gif", "save()", true, "NEXT");

                    this.httpRequest.setAttribute("toolBar", toolBar);

                    this.httpRequest.setAttribute("onload", "");

                    pageTemplate = "templates/wizard.jsp";
                }
                break;

                case 1: {

                    Parameters parameters = session.getParameters();

                    parameters.getModules().stocks.setBatchTracking(Tools.stringToBoolean(this.httpRequest.getParameter("batchtracking")));
                    parameters.getModules().stocks.setSerialNumberTracking(Tools.stringToBoolean(this.httpRequest.getParameter("serialnumbertracking")));
                    
                    parameters.save();

                    session.setParameters(parameters);

                    pageTemplate = HTMLTools.drawString(this.httpRequest, "<script>\nwindow.top.closeWindow('dialog');\n</script>\n");
                }
                break;

            }
        }
        
        // Supplied product settings. The "coderequired" field drives the suppliers-code flag, and
        // "expiry" is stored as lifetime in days.
        if (service.equalsIgnoreCase("SUPPLIED_PRODUCTS_PARAMETERS")) {

            switch (Tools.stringToInt(this.httpRequest.getParameter("step"))) {

                case 0: {

                    HTMLWindow html = new HTMLWindow(210);

                    html.addTab("CONFIGURATION", "CONFIGURATION", "configuration/parameters_supplied_products.jsp");

                    this.httpRequest.setAttribute("topforms", html);

                    HTMLToolBar toolBar = new HTMLToolBar();

                    toolBar.addButton("arrowr-s.gif", "save()", true, "NEXT");

                    this.httpRequest.setAttribute("toolBar", toolBar);

                    this.httpRequest.setAttribute("onload", "");

                    pageTemplate = "templates/wizard.jsp";
                }
                break;

                case 1: {

                    Parameters parameters = session.getParameters();

                    parameters.getModules().suppliedProducts.setFilterByCompany(Tools.stringToBoolean(this.httpRequest.getParameter("filtercompany")));
                    parameters.getModules().suppliedProducts.setFilterByInfoNode(Tools.stringToBoolean(this.httpRequest.getParameter("filterinfonode")));                    
                    parameters.getModules().suppliedProducts.setSuppliersCodeRequested(Tools.stringToBoolean(this.httpRequest.getParameter("coderequired")));
                    parameters.getModules().suppliedProducts.setUseTerritories(Tools.stringToBoolean(this.httpRequest.getParameter("useterritories")));
                    parameters.getModules().suppliedProducts.setLifeTimeInDays(Tools.stringToInt(this.httpRequest.getParameter("expiry")));
                    parameters.save();

                    session.setParameters(parameters);

                    pageTemplate = HTMLTools.drawString(this.httpRequest, "<script>\nwindow.top.closeWindow('dialog');\n</script>\n");
                }
                break;

            }
        }
        
        // Business partner settings: filters, autocompletion keys, the autocomplete limits and the
        // initial active value for new partners.
        if (service.equalsIgnoreCase("BUSINESS_PARTNERS_PARAMETERS")) {

            switch (Tools.stringToInt(this.httpRequest.getParameter("step"))) {

                case 0: {

                    HTMLWindow html = new HTMLWindow(210);

                    html.addTab("CONFIGURATION", "CONFIGURATION", "configuration/parameters_business_partners.jsp");

                    this.httpRequest.setAttribute("topforms", html);

                    HTMLToolBar toolBar = new HTMLToolBar();

                    toolBar.addButton("arrowr-s.gif", "save()", true, "NEXT");

                    this.httpRequest.setAttribute("toolBar", toolBar);

                    this.httpRequest.setAttribute("onload", "");

                    pageTemplate = "templates/wizard.jsp";
                }
                break;

                case 1: {

                    Parameters parameters = session.getParameters();

                    parameters.getModules().businessPartners.setFilterByCompany(Tools.stringToBoolean(this.httpRequest.getParameter("filtercompany")));
                    parameters.getModules().businessPartners.setFilterByInfoNode(Tools.stringToBoolean(this.httpRequest.getParameter("filterinfonode")));                    
                                        
                    parameters.getModules().businessPartners.setAutocompleteByCode(Tools.stringToBoolean(this.httpRequest.getParameter("autocompletebycode")));
                    parameters.getModules().businessPartners.setAutocompleteByName(Tools.stringToBoolean(this.httpRequest.getParameter("autocompletebyname")));
                    // The form field named "autocompletebycif" drives the government ID number
                    // search key.
                    parameters.getModules().businessPartners.setAutocompleteByGovernmentIDNumber(Tools.stringToBoolean(this.httpRequest.getParameter("autocompletebycif")));
                    parameters.getModules().businessPartners.setAutocompleteByEmail(Tools.stringToBoolean(this.httpRequest.getParameter("autocompletebyemail")));
                    parameters.getModules().businessPartners.setAutocompleteByPhone(Tools.stringToBoolean(this.httpRequest.getParameter("autocompletebyphone")));
                    
                    parameters.getModules().businessPartners.setAutocompleteMaxRecords(Tools.stringToInt(this.httpRequest.getParameter("autocompletemaxrecords")));
                    
                    parameters.getModules().businessPartners.setInitialActiveValue(Tools.stringToBoolean(this.httpRequest.getParameter("initialactivevalue")));
                    
                    parameters.getModules().businessPartners.setAutocompleteMinChars(Tools.stringToInt(this.httpRequest.getParameter("autocompleteminchars")));
                    parameters.save();

                    session.setParameters(parameters);

                    pageTemplate = HTMLTools.drawString(this.httpRequest, "<script>\nwindow.top.closeWindow('dialog');\n</script>\n");
                }
                break;

            }
        }

        // Document settings: filters plus the "filesizelimit" field, stored as the maximum
        // document size.
        if (service.equalsIgnoreCase("DOCUMENT_PARAMETERS")) {

            switch (Tools.stringToInt(this.httpRequest.getParameter("step"))) {

                case 0: {

                    HTMLWindow html = new HTMLWindow(210);

                    html.addTab("CONFIGURATION", "CONFIGURATION", "configuration/parameters_documents.jsp");

                    this.httpRequest.setAttribute("topforms", html);

                    HTMLToolBar toolBar = new HTMLToolBar();

                    toolBar.addButton("arrowr-s.gif", "save()", true, "NEXT");

                    this.httpRequest.setAttribute("toolBar", toolBar);

                    this.httpRequest.setAttribute("onload", "");

                    pageTemplate = "templates/wizard.jsp";
                }
                break;

                case 1: {

                    Parameters parameters = session.getParameters();

                    parameters.getModules().documents.setFilterByCompany(Tools.stringToBoolean(this.httpRequest.getParameter("filtercompany")));
                    parameters.getModules().documents.setFilterByInfoNode(Tools.stringToBoolean(this.httpRequest.getParameter("filterinfonode")));                    
                    parameters.getModules().documents.setMaxDocumentSize(Tools.stringToInt(this.httpRequest.getParameter("filesizelimit")));
             
                    parameters.save();

                    session.setParameters(parameters);

                    pageTemplate = HTMLTools.drawString(this.httpRequest, "<script>\nwindow.top.closeWindow('dialog');\n</script>\n");
                }
                break;

            }
        }        

        // Ticket settings store only the two filter flags on troubleTickets.
        if (service.equalsIgnoreCase("TICKET_PARAMETERS")) {

            switch (Tools.stringToInt(this.httpRequest.getParameter("step"))) {

                case 0: {

                    HTMLWindow html = new HTMLWindow(210);

                    html.addTab("CONFIGURATION", "CONFIGURATION", "configuration/parameters_tickets.jsp");

                    this.httpRequest.setAttribute("topforms", html);

                    HTMLToolBar toolBar = new HTMLToolBar();

                    toolBar.addButton("arrowr-s.gif", "save()", true, "NEXT");

                    this.httpRequest.setAttribute("toolBar", toolBar);

                    this.httpRequest.setAttribute("onload", "");

                    pageTemplate = "templates/wizard.jsp";
                }
                break;

                case 1: {

                    Parameters parameters = session.getParameters();

                    parameters.getModules().troubleTickets.setFilterByCompany(Tools.stringToBoolean(this.httpRequest.getParameter("filtercompany")));
                    parameters.getModules().troubleTickets.setFilterByInfoNode(Tools.stringToBoolean(this.httpRequest.getParameter("filterinfonode")));                    
                          
                    parameters.save();

                    session.setParameters(parameters);

                    pageTemplate = HTMLTools.drawString(this.httpRequest, "<script>\nwindow.top.closeWindow('dialog');\n</script>\n");
                }
                break;

            }
        }

        // Quote settings: auto-archive days, credit limit check, cost centre requirement, default
        // expiry, whether no price is allowed, the sender address, type and precision.
        if (service.equalsIgnoreCase("QUOTE_PARAMETERS")) {

            switch (Tools.stringToInt(this.httpRequest.getParameter("step"))) {

                case 0: {

                    HTMLWindow html = new HTMLWindow(210);

                    html.addTab("CONFIGURATION", "CONFIGURATION", "configuration/parameters_quotes.jsp");

                    this.httpRequest.setAttribute("topforms", html);

                    HTMLToolBar toolBar = new HTMLToolBar();

                    toolBar.addButton("arrowr-s.gif", "save()", true, "NEXT");

                    this.httpRequest.setAttribute("toolBar", toolBar);

                    this.httpRequest.setAttribute("onload", "");

                    pageTemplate = "templates/wizard.jsp";
                }
                break;

                case 1: {

                    Parameters parameters = session.getParameters();

                    // The short field names map one to one: aad is auto-archive days, ccl is the
                    // credit limit check, ccr is cost centre required, ded is default expiration
                    // days, npa is no price allowed, and ofe is the sender address.
                    parameters.getModules().quotes.setAutoArchiveAfterDays(Tools.stringToInt(this.httpRequest.getParameter("aad")));
                    parameters.getModules().quotes.setCheckCreditLimit(Tools.stringToBoolean(this.httpRequest.getParameter("ccl")));
                    parameters.getModules().quotes.setCostCenterRequired(Tools.stringToBoolean(this.httpRequest.getParameter("ccr")));
                    parameters.getModules().quotes.setDefaultExpirationDays(Tools.stringToInt(this.httpRequest.getParameter("ded")));
                    parameters.getModules().quotes.setNonPriceAllowed(Tools.stringToBoolean(this.httpRequest.getParameter("npa")));
                    // The sender address passes through chkString, whereas the text fields
                    // elsewhere pass through chkNull.
                    parameters.getModules().quotes.setOficialFromEmail(Tools.chkString(this.httpRequest.getParameter("ofe")));
                    parameters.getModules().quotes.setType(Tools.stringToInt(this.httpRequest.getParameter("type")));                    
                    parameters.getModules().quotes.setPrecision(Tools.stringToInt(this.httpRequest.getParameter("precision")));

                    parameters.save();

                    session.setParameters(parameters);

                    pageTemplate = HTMLTools.drawString(this.httpRequest, "<script>\nwindow.top.closeWindow('dialog');\n</script>\n");
                }
                break;

            }
        }
        
        // Sales order settings. They share several short field names with quotes and add "scd" for
        // crossdocking support.
        if (service.equalsIgnoreCase("SALES_ORDER_PARAMETERS")) {

            switch (Tools.stringToInt(this.httpRequest.getParameter("step"))) {

                case 0: {

                    HTMLWindow html = new HTMLWindow(210);

                    html.addTab("CONFIGURATION", "CONFIGURATION", "configuration/parameters_salesorders.jsp");

                    this.httpRequest.setAttribute("topforms", html);

                    HTMLToolBar toolBar = new HTMLToolBar();

                    toolBar.addButton("arrowr-s.gif", "save()", true, "NEXT");

                    this.httpRequest.setAttribute("toolBar", toolBar);

                    this.httpRequest.setAttribute("onload", "");

                    pageTemplate = "templates/wizard.jsp";
                }
                break;

                case 1: {

                    Parameters parameters = session.getParameters();

                    parameters.getModules().salesOrders.setAutoArchiveAfterDays(Tools.stringToInt(this.httpRequest.getParameter("aad")));
                    parameters.getModules().salesOrders.setCheckCreditLimit(Tools.stringToBoolean(this.httpRequest.getParameter("ccl")));
                    parameters.getModules().salesOrders.setCostCenterRequired(Tools.stringToBoolean(this.httpRequest.getParameter("ccr")));
                    parameters.getModules().salesOrders.setType(Tools.stringToInt(this.httpRequest.getParameter("type")));
                    parameters.getModules().salesOrders.setPrecision(Tools.stringToInt(this.httpRequest.getParameter("precision")));
                    parameters.getModules().salesOrders.setSupportsCrossdocking(Tools.stringToBoolean(this.httpRequest.getParameter("scd")));                     
                    
                    // As with purchase orders, "stockmanagement" only takes effect while the
                    // warehouses feature is off. Both forms write the same stocks flag, so
                    // whichever saves last wins.
                    if (!parameters.getModules().features.isWarehouses()) {
                        parameters.getModules().stocks.setActive(Tools.stringToBoolean(this.httpRequest.getParameter("stockmanagement")));
                    }                    
                    
                    parameters.save();

                    session.setParameters(parameters);

                    pageTemplate = HTMLTools.drawString(this.httpRequest, "<script>\nwindow.top.closeWindow('dialog');\n</script>\n");
                }
                break;

            }
        }

        // First-time installation. Step 1 stores the feature selection and shows the company form,
        // and step 2 stores the company, its main address and the default currency, then marks the
        // installation done. This switch has no step 0 case.
        if (service.equalsIgnoreCase("INSTALL")) {
             
            switch (Tools.stringToInt(this.httpRequest.getParameter("step"))) {

                case 1: {

                    // Loads a fresh Parameters exactly as MODULES does. Only the features listed
                    // below are written, and the rest keep their stored values.
                    Parameters parameters = new Parameters(session, session.getPartitionId());
                    
                    boolean value = Tools.stringToBoolean(this.httpRequest.getParameter("budgets"));

                    parameters.getModules().features.setBudgets(value);

                    value = Tools.stringToBoolean(this.httpRequest.getParameter("marketing"));

                    parameters.getModules().features.setMarketing(value); // enables disables the modules controlled by feature

                    // also disable coupons modules if marketing is disabled
                    
                    if (value == false) {
                        parameters.getModules().coupons.setActive(false);
                    }

                    value = Tools.stringToBoolean(this.httpRequest.getParameter("salesforceautomation"));

                    parameters.getModules().features.setSalesForceAutomation(value);

                    value = Tools.stringToBoolean(this.httpRequest.getParameter("sales"));

                    parameters.getModules().features.setSales(value); // enables disables the modules controlled by feature

                    value = Tools.stringToBoolean(this.httpRequest.getParameter("purchases"));

                    parameters.getModules().features.setPurchases(value); // enables disables the modules controlled by feature

                    value = Tools.stringToBoolean(this.httpRequest.getParameter("stores"));

                    parameters.getModules().features.setWarehouses(value); // enables disables the modules controlled by feature
                    
                    value = Tools.stringToBoolean(this.httpRequest.getParameter("sga"));

                    parameters.getModules().features.setSGA(value);
                    
                    // The invoicing feature reads the "invoicing" field here, whereas the MODULES
                    // branch reads "invoices", so each form must post the name its branch expects.
                    value = Tools.stringToBoolean(this.httpRequest.getParameter("invoicing"));

                    parameters.getModules().features.setInvoicing(value); // enables disables the modules controlled by feature

                    // disable payments too if invoices are disabled
                    
                    if (value == false) {
                        parameters.getModules().payments.active = false;
                    }

                    value = Tools.stringToBoolean(this.httpRequest.getParameter("css"));

                    parameters.getModules().features.setCSS(value); // enables disables the modules controlled by feature

                    value = Tools.stringToBoolean(this.httpRequest.getParameter("documents"));

                    parameters.getModules().features.setDocuments(value); // enables disables the modules controlled by feature

                    value = Tools.stringToBoolean(this.httpRequest.getParameter("project"));

                    parameters.getModules().features.setProjects(value); // enables disables the modules controlled by feature

                    value = Tools.stringToBoolean(this.httpRequest.getParameter("project"));

                    parameters.getModules().features.setProjects(value); // enables disables the modules controlled by feature

                    value = Tools.stringToBoolean(this.httpRequest.getParameter("cms"));

                    parameters.getModules().features.setCMS(value); // enables disables the modules controlled by feature
                    
                    // Saves and installs the features before the company form is shown, so step 2
                    // starts from the stored feature set.
                    parameters.save();

                    this.session.setParameters(parameters);

                    // Moves the wizard forward to install_2.jsp, whose submission is expected to
                    // come back with step=2.
                    pageTemplate = "templates/emptywindow.jsp";
                    pageName = "configuration/install_2.jsp";
                    
                }
                break;
                
                // This is the last case and has no break, so control simply leaves the switch. Its
                // parameters local has no braces and is scoped to the whole switch body.
                case 2:

                    // A second fresh Parameters carries the currency and the installed flag. The
                    // company itself is taken from the session's current Parameters.
                    Parameters parameters = new Parameters(session, session.getPartitionId());

                    // Takes the base business partner at index 0 as the company being installed,
                    // and stores the submitted company name as its first name line.
                    BusinessPartner myCompany = session.getParameters().getBaseBusinessPartner(0);

                    myCompany.getOrganizationsData().setName1(Tools.chkNull(this.httpRequest.getParameter("company")));

                    // The company is saved before its main address is read and edited, so its new
                    // name is already stored before any address work.
                    myCompany.save();

                    Address mainAddress = myCompany.getMainAddress();

                    // The address fields are copied from the form. The ISO country and address
                    // type come through getHiddenValue, and the rest are read directly.
                    mainAddress.isActive(Tools.stringToBoolean(this.httpRequest.getParameter("active")));
                    mainAddress.setStreet(Tools.chkNull(this.httpRequest.getParameter("street")));
                    mainAddress.setCity(Tools.chkNull(this.httpRequest.getParameter("city")));
                    mainAddress.setState(Tools.chkNull(this.httpRequest.getParameter("state")));
                    mainAddress.setRegion(Tools.chkNull(this.httpRequest.getParameter("region")));
                    mainAddress.setPostalCode(Tools.chkNull(this.httpRequest.getParameter("postalcode")));
                    mainAddress.setCountry(Tools.chkNull(this.httpRequest.getParameter("country")));
                    mainAddress.setISOCountryId(HTMLTools.getHiddenValue(this.httpRequest, "isocountry"));
                    mainAddress.setTypeId(HTMLTools.getHiddenValue(this.httpRequest, "type"));
                    // The address is saved once with its fields, then linked to the company's id
                    // and saved again. After both saves it refers to the company and holds an id
                    // the company can point back to.
                    mainAddress.save();

                    mainAddress.setBusinessPartnerId(myCompany.getId());
                    mainAddress.save();
                    // The company is saved a second time, now carrying the main address id, which
                    // closes the two-way link between company and address.
                    myCompany.setMainAddressId(mainAddress.getId());
                    myCompany.save();

                    // The installed flag is set only after the company and address are saved. An
                    // exception in those saves leaves the partition not marked as installed.
                    parameters.setDefaultCurrencyId(HTMLTools.getHiddenValue(this.httpRequest, "currency"));
                    parameters.setInstalled(true);

                    parameters.save();

                    this.session.setParameters(parameters);

                    // Returns a redirect to "ftrack", produced by HTMLTools.redirecTo, instead of
                    // a page path.
                    pageTemplate = HTMLTools.redirecTo(this.httpRequest, "ftrack");

                    
                
            }
        }
        
        // Runs after every branch, including unmatched services and steps. The view always
        // receives these four attributes, with whatever values the fields hold at this point.
        httpRequest.setAttribute("Edit", editMode);
        httpRequest.setAttribute("pageName", pageName);
        httpRequest.setAttribute("pageTitle", pageTitle);
        httpRequest.setAttribute("pageSection", pageSection);

        // This is a JSP path in most branches, but generated response text for the close-dialog,
        // JSON, refresh and redirect steps. For an unmatched service or step it is the value left
        // from an earlier call, or an empty string on the first call.
        return pageTemplate;
    }
}
