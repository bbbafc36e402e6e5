/*
 * Answers the business partner look-up. For service AUTOCOMPLETE it collects the requested roles,
 * passes them with the text, type and parent to BusinessPartners.autocomplete and returns that
 * JSON; any other or missing service gets an empty JSON array.
 */
package com.lanvinix.site.beans.web;

import com.lanvinix.crm.BusinessPartner.BusinessPartners;
import com.lanvinix.session.Session;
import com.lanvinix.site.beans.html.HTMLTools;
import com.lanvinix.site.http.RequestHandler;
import com.lanvinix.util.Tools;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * The business partners, for the SelectBusinessPartner tag.
 */
public class BusinessPartnerController implements RequestHandler {

    /**
     * The roles that the tag's look-up may ask for (parameter name = true).
     */
    private static final String[] ROLES = { "customer", "supplier", "manufacturer", "vessel", "port", "commissionist", "consignee", "payer" };

    @Override
    public String handleRequest(PageContext pageContext, HttpServletRequest request) throws Exception {
        Session session = (Session) pageContext.getAttribute("pSession", PageContext.SESSION_SCOPE);
        String data = "[]";
        if (Tools.chkNull(request.getParameter("service")).equalsIgnoreCase("AUTOCOMPLETE")) {
            Vector roles = new Vector();
            for (String role : ROLES) {
                // A role is included when its parameter reads as true, e.g.
                // customer=true&supplier=true yields CUSTOMER and SUPPLIER; with none set the list
                // is empty.
                if (Tools.stringToBoolean(request.getParameter(role))) {
                    roles.addElement(role.toUpperCase());
                }
            }
            // q is passed as received and is null when absent; type and parent go through
            // Tools.stringToInt.
            data = new BusinessPartners(session).autocomplete(request.getParameter("q"), Tools.stringToInt(request.getParameter("type")),
                    Tools.stringToInt(request.getParameter("parent")), roles);
        }
        return HTMLTools.jsonResponse(request, data);
    }
}
