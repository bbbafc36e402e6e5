/*
 * Handles banner requests after checking that the user holds the right to view banners. The
 * "service" parameter selects among creating a banner in two steps, editing, saving, deleting, a
 * filtered list built as a Query, and uploading pictures into numbered slots through FileUploader
 * and Attachment. Each branch sets pageName, pageTitle and view, or delegates to showWizard, and
 * the end of handleRequest publishes them as request attributes. After dispatch, the write right
 * replaces editable for the Edit attribute. Per-call state lives in instance fields, which is why
 * handleRequest is synchronized.
 */
package com.lanvinix.site.beans.web;

import com.lanvinix.crm.Attachment.Attachment;
import com.lanvinix.crm.Campaign.Banner;
import com.lanvinix.crm.Campaign.Banners;
import com.lanvinix.crm.User.Rights;
import com.lanvinix.dao.Query;
import com.lanvinix.session.Session;
import com.lanvinix.site.beans.html.FileUploader;
import com.lanvinix.site.beans.html.HTMLToolBar;
import com.lanvinix.site.beans.html.HTMLTools;
import com.lanvinix.site.beans.html.HTMLWindow;
import com.lanvinix.site.http.RequestHandler;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class BannerController implements RequestHandler {

    //tools
    private String service = null;
    private String pageName = "";
    private String pageTitle = "";
    private String view = "";
    private PageContext currentPageContext;
    private HttpServletRequest currentRequest;
    private Session currentSession;
    //properties
    private boolean editable = true;

    @Override
    public synchronized String handleRequest(PageContext pageContext, HttpServletRequest request) throws Exception {

        this.currentPageContext = pageContext;
        this.editable = true;
        this.currentRequest = request;
        this.currentSession = (Session) pageContext.getAttribute("pSession", PageContext.SESSION_SCOPE);

        this.service = request.getParameter("service");
        // This is the default title. showWizard replaces it with the banner's own text.
        this.pageTitle = "BANNERS";

        //access control
        if (!this.currentSession.getUser().canView(Rights.BANNERS)) {
            // Without the view right, every service branch is skipped and the no-access page is
            // shown instead.
            this.pageName = "login/no_access.jsp";
            this.view = "templates/blankwindow.jsp";
        } else {
            //forms
            if (this.service == null) {
                // A null service becomes empty so the comparisons below cannot fail on null.
                this.service = "";
            }

            if (this.service.equalsIgnoreCase("EDIT")) {
                int bannerId = Tools.stringToInt(this.currentRequest.getParameter("baid"));
                this.showWizard(new Banner(this.currentSession, bannerId), "");
            }

            if (this.service.equalsIgnoreCase("NEW")) {
                int step = Tools.stringToInt(this.currentRequest.getParameter("step"));

                // Step 0 shows the creation form with a single Next button, which posts back as
                // step 1.
                if (step == 0) {
                    //setup basic configuration
                    this.pageTitle = "NEW_BANNER";
                    this.view = "template_wizard.jsp";
                    //adding options
                    HTMLWindow html = new HTMLWindow(420);
                    html.addTab("NEW_BANNER", "NEW_BANNER", "banner_new.jsp");
                    this.currentRequest.setAttribute("topforms", html);
                    //tool bar
                    HTMLToolBar toolBar = new HTMLToolBar();
                    // editable still holds the true set at the start of the call. The write right
                    // is checked only after dispatch, so it does not affect this button.
                    toolBar.addButton("arrowr-s.gif", "save()", this.editable, "NEXT");
                    this.currentRequest.setAttribute("toolBar", toolBar);
                    this.currentRequest.setAttribute("onload", "");
                }
                if (step == 1) {
                    Banner banner = new Banner(this.currentSession);
                    banner.setName(Tools.chkNull(this.currentRequest.getParameter("name")));
                    // The business partner comes from a hidden form value read through HTMLTools,
                    // not from a plain parameter.
                    banner.setBusinessPartnerId(HTMLTools.getHiddenValue(this.currentRequest, "businesspartner"));
                    banner.setDescription(Tools.chkNull(this.currentRequest.getParameter("note")));
                    banner.setFrom(new XDate(this.currentRequest.getParameter("from")));
                    banner.setTo(new XDate(this.currentRequest.getParameter("to")));
                    // After a successful save, the parent is refreshed and this window moves to
                    // EDIT for the stored banner, whose id is read after save. On failure, the
                    // unsaved banner is shown again with an alert.
                    if (banner.save()) {
                        this.view = HTMLTools.refreshParentAndRedirecTo(this.currentRequest, "ftrack?action=BannerController&service=EDIT&baid=" + Integer.toString(banner.getId()));
                    } else {
                        String message = "alert('MSG_OPERATION_CANCELED: " + Tools.stringToHtmlString(banner.getLastErrorMessage()) + "');";
                        this.showWizard(banner, message);
                    }
                }
            }

            if (this.service.equalsIgnoreCase("SAVE")) {
                int bannerId = Tools.stringToInt(this.currentRequest.getParameter("baid"));
                // The banner is loaded by baid, and every editable field is overwritten from the
                // form, including the code, active flag, URL options and the CPC and CPV amounts.
                Banner banner = new Banner(this.currentSession, bannerId);

                banner.setCode(Tools.chkNull(this.currentRequest.getParameter("code")));
                banner.setName(Tools.chkNull(this.currentRequest.getParameter("name")));
                banner.setBusinessPartnerId(HTMLTools.getHiddenValue(this.currentRequest, "businesspartner"));
                banner.setDescription(Tools.chkNull(this.currentRequest.getParameter("note")));
                banner.setActive(Tools.stringToBoolean(this.currentRequest.getParameter("active")));
                banner.setFrom(new XDate(this.currentRequest.getParameter("from")));
                banner.setTo(new XDate(this.currentRequest.getParameter("to")));
                banner.setURL(Tools.chkNull(this.currentRequest.getParameter("url")));
                banner.setExternalURL(Tools.stringToBoolean(this.currentRequest.getParameter("external")));
                banner.setCPC(Tools.stringToDouble(this.currentRequest.getParameter("cpc")));
                banner.setCPV(Tools.stringToDouble(this.currentRequest.getParameter("cpv")));

                // Unlike step 1 of NEW, a successful save only reloads EDIT and leaves the parent
                // window as it is.
                if (banner.save()) {
                    this.view = HTMLTools.redirecTo(this.currentRequest, "ftrack?action=BannerController&service=EDIT&baid=" + Integer.toString(banner.getId()));
                } else {
                    String message = "alert('MSG_OPERATION_CANCELED: " + Tools.stringToHtmlString(banner.getLastErrorMessage()) + "');";
                    this.showWizard(banner, message);
                }
            }

            if (this.service.equalsIgnoreCase("DELETE")) {
                int bannerId = Tools.stringToInt(this.currentRequest.getParameter("baid"));
                Banner banner = new Banner(this.currentSession, bannerId);
                // A failed delete shows the banner again with the error. A successful delete
                // closes the window named with the id, so baid 42 closes "BANNER42".
                if (!banner.delete()) {
                    String message = "alert('MSG_OPERATION_CANCELED: " + Tools.stringToHtmlString(banner.getLastErrorMessage()) + "');";
                    this.showWizard(banner, message);
                } else {
                    this.view = HTMLTools.refreshParentAndCloseWindow(this.currentRequest, "BANNER" + bannerId, "");
                }
            }

            if (this.service.equalsIgnoreCase("LIST")) {
                int step = Tools.stringToInt(this.currentRequest.getParameter("step"));
                // Step 0 draws the list page. Step 1 returns the query that fills it.
                if (step == 0) {
                    this.pageName = "banners_list.jsp";
                    this.view = "template_emptywindow.jsp";
                }
                if (step == 1) {
                    boolean active = Tools.stringToBoolean(this.currentRequest.getParameter("active"));
                    String code = Tools.chkNull(this.currentRequest.getParameter("code"));
                    String customer = Tools.chkNull(this.currentRequest.getParameter("customer"));
                    String name = Tools.chkNull(this.currentRequest.getParameter("name"));
                    XDate from = new XDate(Tools.chkNull(this.currentRequest.getParameter("from")));
                    XDate to = new XDate(Tools.chkNull(this.currentRequest.getParameter("to")));

                    // The filters start from the base SQL and add a condition only for each field
                    // that was filled in. For example, if active is unchecked and only the name
                    // "spring" is entered, the only condition added is NAME, so both active and
                    // inactive banners are listed.
                    Banners banners = new Banners(this.currentSession);
                    String sql = banners.loadAllQuery();
                    Query query = new Query(this.currentSession, sql);
                    if (active) {
                        query.add("ACTIVE", active);
                    }
                    if (code.trim().length() != 0) {
                        query.add("CODE", code);
                    }
                    if (customer.trim().length() != 0) {
                        query.add("CUSTOMER", customer);
                    }
                    if (name.trim().length() != 0) {
                        query.add("NAME", name);
                    }
                    if (!from.isEmptyDate()) {
                        // Both date bounds compare against FROM_DATE, so the range filters banners
                        // by their start date only.
                        query.add("FROM_DATE", ">=", from);
                    }
                    if (!to.isEmptyDate()) {
                        query.add("FROM_DATE", "<=", to);
                    }
                    // A non-blank sort field is passed to the query exactly as it was posted.
                    String sortField = Tools.chkNull(this.currentRequest.getParameter("sortfield"));
                    if (sortField.trim().length() > 0) {
                        query.setSortField(sortField);
                    }
                    this.currentRequest.setAttribute("query", query);
                    // The display page receives the query together with the command name
                    // "editBanner".
                    this.currentRequest.setAttribute("command", "editBanner");
                    this.pageName = "display_query.jsp";
                    this.view = "template_emptywindow.jsp";
                }
            }

            if (this.service.equalsIgnoreCase("VIEW_PICTURES")) {
                int step = Tools.stringToInt(this.currentRequest.getParameter("step"));
                int bannerId = Tools.stringToInt(this.currentRequest.getParameter("baid"));
                // The banner id goes back to the page as a string in both steps.
                this.currentRequest.setAttribute("baid", Integer.toString(bannerId));
                if (step == 0) {
                    this.pageName = "banner_pictures.jsp";
                    this.view = "template_emptywindow.jsp";
                }
                if (step == 1) {
                    Banner banner = new Banner(this.currentSession, bannerId);
                    this.pageName = "banner_pictures_ext.jsp";
                    this.view = "template_emptywindow.jsp";
                    this.currentRequest.setAttribute("banner", banner);
                }
            }

            if (this.service.equalsIgnoreCase("UPLOAD_PICTURE")) {
                int bannerId = Tools.stringToInt(this.currentRequest.getParameter("baid"));
                int step = Tools.stringToInt(this.currentRequest.getParameter("step"));
                int index = Tools.stringToInt(this.currentRequest.getParameter("index"));

                // Step 0 shows the upload form, whose command posts back to step 1 with the same
                // slot index and banner id.
                if (step == 0) {
                    this.pageName = "file_upload.jsp";
                    this.currentRequest.setAttribute("onload", "");
                    this.currentRequest.setAttribute("command", "ftrack?action=BannerController&service=UPLOAD_PICTURE&step=1&index=" + Integer.toString(index) + "&baid=" + Integer.toString(bannerId));
                    this.view = "template_emptywindow.jsp";
                }

                if (step == 1) {
                    // Step 1 runs in stages: receive the upload, load the banner and the
                    // attachment already in slot index, name it after the source file, store the
                    // temporary file, record its id in the slot, then save the banner. A failure
                    // at any stage shows the upload form again with that stage's error and the
                    // same command, so the user can retry.
                    FileUploader uploader = new FileUploader(this.currentSession, this.currentRequest);
                    if (uploader.doUpload()) {
                        Banner banner = new Banner(this.currentSession, bannerId);
                        Attachment current = new Attachment(this.currentSession, banner.getPictureId(index));
                        banner.setPictureId(index, current.getId());
                        current.setFileName(uploader.getSourceFileName());
                        if (current.store(uploader.getTempFileName())) {
                            // The slot is set again after store so that it holds the attachment id
                            // as it stands once the file is stored.
                            banner.setPictureId(index, current.getId());
                            if (!banner.save()) {
                                this.pageName = "file_upload.jsp";
                                this.currentRequest.setAttribute("onload", "alert('Operation Canceled:" + banner.getLastErrorMessage() + "');");
                                this.currentRequest.setAttribute("command", "ftrack?action=BannerController&service=UPLOAD_PICTURE&step=1&index=" + Integer.toString(index) + "&baid=" + Integer.toString(bannerId));
                                this.view = "template_emptywindow.jsp";
                            } else {
                                // Only when the file is stored and the banner saved does the
                                // parent refresh and the upload window close.
                                this.view = HTMLTools.refreshParentAndCloseWindow(this.currentRequest, "UPLOAD_PICTURE", "");
                            }
                        } else {
                            this.pageName = "file_upload.jsp";
                            this.currentRequest.setAttribute("onload", "alert('Operation Canceled:" + current.getLastErrorMessage() + "');");
                            this.currentRequest.setAttribute("command", "ftrack?action=BannerController&service=UPLOAD_PICTURE&step=1&index=" + Integer.toString(index) + "&baid=" + Integer.toString(bannerId));
                            this.view = "template_emptywindow.jsp";
                        }
                    } else {
                        this.pageName = "file_upload.jsp";
                        this.currentRequest.setAttribute("onload", "alert('Operation Canceled:" + uploader.getLastErrorMessage() + "');");
                        this.currentRequest.setAttribute("command", "ftrack?action=BannerController&service=UPLOAD_PICTURE&step=1&index=" + Integer.toString(index) + "&baid=" + Integer.toString(bannerId));
                        this.view = "template_emptywindow.jsp";
                    }
                }
            }

            if (this.service.equalsIgnoreCase("LIST_INTERACTIONS")) {
                int bannerId = Tools.stringToInt(this.currentRequest.getParameter("baid"));
                // The interactions page is drawn inside the empty window template.
                this.pageName = "banner_interactions.jsp";
                this.view = "template_emptywindow.jsp";
            }
        }

        //settings
        this.editable = this.currentSession.getUser().canWrite(Rights.BANNERS);

        // Edit reflects the write right as computed just above, and it is set on every path, the
        // no-access one included.
        request.setAttribute("Edit", new Boolean(this.editable));
        request.setAttribute("pageName", this.pageName);
        request.setAttribute("pageTitle", this.pageTitle);
        return this.view;
    }

    /**
     * Fills the attributes that template_window.jsp uses to edit one banner: its audit data, the
     * banner itself, a script to run on load (empty or an error alert), and the configuration and
     * script pages to include. The title comes from the banner's toString.
     */
    private void showWizard(Banner banner, String onload) {
        this.pageTitle = banner.toString();
        this.currentRequest.setAttribute("audit", banner.getAudit());
        this.currentRequest.setAttribute("onload", onload);
        this.currentRequest.setAttribute("banner", banner);
        this.view = "template_window.jsp";
        this.currentRequest.setAttribute("pageconfiguration", "banner_pageconfiguration.jsp");
        this.currentRequest.setAttribute("jscript", "banner_js.jsp");
    }
}
