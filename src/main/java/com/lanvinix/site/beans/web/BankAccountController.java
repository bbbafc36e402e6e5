/*
 * Serves bank-account requests for a business partner by branching on the "service" parameter. NEW
 * and EDIT build or load a BankAccount and pass it to showWizard. SAVE copies the posted fields
 * onto the loaded account, then either closes the window or shows the wizard again with an error
 * script. DELETE removes the account, and SELECT and LIST each render in two steps. Every branch
 * only sets the pageName, pageTitle and view fields, which the end of handleRequest copies into
 * request attributes before it returns the view path. That per-call state lives in instance
 * fields, which is why handleRequest is synchronized.
 */
package com.lanvinix.site.beans.web;

import com.lanvinix.crm.BankAccount.BankAccount;
import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.session.Session;
import com.lanvinix.site.beans.html.HTMLToolBar;
import com.lanvinix.site.beans.html.HTMLTools;
import com.lanvinix.site.beans.html.HTMLWindow;
import com.lanvinix.site.http.RequestHandler;
import com.lanvinix.util.Tools;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class BankAccountController implements RequestHandler {

    //tools
    private String service = null;
    private String pageName = "";
    private String pageTitle = "";
    private String pageSection = "";
    private String activeOption = "06";
    private String view = "";
    private PageContext currentPageContext;
    private HttpServletRequest currentRequest;
    private Session currentSession;

    //properties
    private boolean editable = true;

    @Override
    public synchronized String handleRequest(PageContext pageContext, HttpServletRequest request) throws Exception {
        // These fields outlive the call, so they are reset here. editable is never set to false in
        // this class, so every toolbar button is built enabled.
        this.editable = true;
        this.currentPageContext = pageContext;
        this.currentRequest = request;
        // The session object is kept in session scope under "pSession", and every BankAccount and
        // BusinessPartner built below receives it.
        this.currentSession = (Session) pageContext.getAttribute("pSession", PageContext.SESSION_SCOPE);

        this.service = request.getParameter("service");
        this.pageTitle = "";
        this.pageSection = "";

        // forms
        if (this.service == null) {
            // A missing service becomes empty so the equalsIgnoreCase calls below cannot fail on
            // null. An empty service matches no branch.
            this.service = "";
        }

        // The branches are separate ifs rather than else-ifs, but the service names differ, so at
        // most one of them runs per request.
        if (this.service.equalsIgnoreCase("NEW")) {
            int businessPartnerId = Tools.stringToInt(this.currentRequest.getParameter("bpid"));
            BankAccount ac = new BankAccount(this.currentSession);
            // The new account is not stored yet. Setting the partner id here lets the wizard form
            // carry it into the later SAVE.
            ac.setBusinessPartnerId(businessPartnerId);
            this.showWizard(ac, "");
        }

        if (this.service.equalsIgnoreCase("EDIT")) {
            int accountId = Tools.stringToInt(this.currentRequest.getParameter("acid"));
            BankAccount ac = new BankAccount(this.currentSession, accountId);
            this.showWizard(ac, "");
        }

        if (this.service.equalsIgnoreCase("SAVE")) {
            int accountId = Tools.stringToInt(this.currentRequest.getParameter("acid"));
            int businessPartnerId = Tools.stringToInt(this.currentRequest.getParameter("bpid"));
            // The existing account is loaded by acid, and then every form field is written over
            // it, including the active flag and the partner id.
            BankAccount ac = new BankAccount(this.currentSession, accountId);
            ac.isActive(Tools.stringToBoolean(this.currentRequest.getParameter("active")));
            ac.setBusinessPartnerId(businessPartnerId);
            ac.setBankName(Tools.chkNull(this.currentRequest.getParameter("bankname")));
            ac.setAccount(Tools.chkNull(this.currentRequest.getParameter("bankaccount")));
            ac.setHolder(Tools.chkNull(this.currentRequest.getParameter("accountholder")));
            ac.setCountry(Tools.chkNull(this.currentRequest.getParameter("country")));
            ac.setIban(Tools.chkNull(this.currentRequest.getParameter("iban")));
            ac.setSwift(Tools.chkNull(this.currentRequest.getParameter("swift")));

            // On success a script refreshes the parent window and closes this one. On failure the
            // same in-memory account, holding the user's edits, is shown again with an
            // HTML-escaped error call to run on load.
            if (ac.save()) {
                this.view = HTMLTools.refreshParentAndCloseWindow(this.currentRequest, "BANK_ACCOUNT", "BANK_ACCOUNTS");
            } else {
                String message = "error('ERROR','MSG_OPERATION_CANCELED: " + Tools.stringToHtmlString(ac.getLastErrorMessage()) + "');";
                this.showWizard(ac, message);
            }
        }

        if (this.service.equalsIgnoreCase("DELETE")) {
            int bankAccountId = Tools.stringToInt(this.currentRequest.getParameter("acid"));
            BankAccount ac = new BankAccount(this.currentSession, bankAccountId);
            // The window is refreshed and closed after delete whatever delete returns.
            ac.delete();
            this.view = HTMLTools.refreshParentAndCloseWindow(this.currentRequest, "BANK_ACCOUNT", "BANK_ACCOUNTS");
        }

        if (this.service.equalsIgnoreCase("SELECT")) {
            int businessPartnerId = Tools.stringToInt(this.currentRequest.getParameter("bpid"));
            int step = Tools.stringToInt(this.currentRequest.getParameter("step"));
            String label = Tools.chkNull(this.currentRequest.getParameter("label"));
            BusinessPartner bp = new BusinessPartner(this.currentSession, businessPartnerId);

            // Step 0 draws the selection page with the partner and label. Step 1 returns a script
            // that hands the chosen account back to the top window.
            if (step == 0) {
                this.pageTitle = "BANK_ACCOUNTS";
                this.currentRequest.setAttribute("bp", bp);
                this.currentRequest.setAttribute("label", label);
                this.pageName = "bankaccounts/select.jsp";
                this.view = "templates/emptywindow.jsp";
            }

            if (step == 1) {
                int accountId = Tools.stringToInt(this.currentRequest.getParameter("acid"));
                BankAccount ac = new BankAccount(this.currentSession, accountId);

                // the label goes into a JavaScript string literal, so it is escaped
                String jsLabel = label.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\r", "\\r").replace("\n", "\\n").replace("</", "<\\/");

                // Backslashes are doubled first so that the backslashes added by the later
                // replacements are not doubled again. For example, a label of O'Neil is emitted as
                // O\'Neil, and a "</" pair becomes "<\/" so it cannot end the surrounding script
                // element early.
                StringBuilder onload = new StringBuilder();
                onload.append("<script>\n");
                onload.append("window.top.object_label='").append(jsLabel).append("';\n");
                // toJSON output is inserted as a JavaScript expression rather than as a quoted
                // string, so the top window receives an object value.
                onload.append("window.top.object_value=").append(ac.toJSON()).append(";\n");
                onload.append("window.top.closeWindow('BANK_ACCOUNTS');\n");
                onload.append("</script>\n");

                this.view = HTMLTools.drawString(this.currentRequest, onload.toString());
            }
        }

        if (this.service.equalsIgnoreCase("LIST")) {
            int businessPartnerId = Tools.stringToInt(this.currentRequest.getParameter("bpid"));
            int step = Tools.stringToInt(this.currentRequest.getParameter("step"));

            // Step 0 passes only the partner id, as a string, to the list page. Step 1 loads the
            // partner for the extended list. Any other step value leaves the view unchanged.
            if (step == 0) {
                this.pageTitle = "BANK_ACCOUNTS";
                this.currentRequest.setAttribute("bpid", Integer.toString(businessPartnerId));
                this.pageName = "bankaccounts/list.jsp";
                this.view = "templates/emptywindow.jsp";
            }

            if (step == 1) {
                BusinessPartner bp = new BusinessPartner(this.currentSession, businessPartnerId);
                this.currentRequest.setAttribute("bp", bp);
                this.pageName = "bankaccounts/list_ext.jsp";
                this.view = "templates/emptywindow.jsp";
            }
        }

        //settings
        request.setAttribute("Edit", new Boolean(this.editable));
        // The templates read these attributes. lastservice holds the service after null has been
        // turned into an empty string.
        request.setAttribute("pageName", this.pageName);
        request.setAttribute("pageTitle", this.pageTitle);
        request.setAttribute("pageSection", this.pageSection);
        request.setAttribute("activeOption", this.activeOption);
        request.setAttribute("lastservice", this.service);
        return this.view;
    }

    /**
     * PRIVATE METHODS
     */
    private void showWizard(BankAccount ac, String onload) {
        this.pageTitle = "BANK_ACCOUNT";
        this.view = "templates/wizard.jsp";

        // The wizard has a single DETAILS tab, drawn from bankaccounts/general.jsp.
        HTMLWindow html = new HTMLWindow(170);
        html.addTab("BANK_ACCOUNT", "DETAILS", "bankaccounts/general.jsp");
        this.currentRequest.setAttribute("topforms", html);

        //toolbar
        HTMLToolBar toolBar = new HTMLToolBar();
        toolBar.addButton("save-s.gif", "save()", this.editable, "SAVE");
        // Delete is offered only for an account that already exists, since a new one has no stored
        // record to remove.
        if (!ac.isNew()) {
            toolBar.addButton("delete-s.gif", "deleteBankAccount()", this.editable, "DELETE");
        }
        this.currentRequest.setAttribute("toolBar", toolBar);

        //attributes
        this.currentRequest.setAttribute("onload", onload);
        // The form reads the account from the "ac" attribute, whether it came freshly loaded or
        // was re-shown after a failed save.
        this.currentRequest.setAttribute("ac", ac);
    }
}
