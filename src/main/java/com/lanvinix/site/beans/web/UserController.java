/*
 * For service AUTOCOMPLETE it returns the JSON from Users.autocomplete for the text q; any other
 * service gets an empty array.
 */
package com.lanvinix.site.beans.web;

import com.lanvinix.crm.User.Users;
import com.lanvinix.session.Session;
import com.lanvinix.site.beans.html.HTMLTools;
import com.lanvinix.site.http.RequestHandler;
import com.lanvinix.util.Tools;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * The users of the partition, for the SelectUser tag.
 */
public class UserController implements RequestHandler {

    @Override
    public String handleRequest(PageContext pageContext, HttpServletRequest request) throws Exception {
        Session session = (Session) pageContext.getAttribute("pSession", PageContext.SESSION_SCOPE);
        String data = "[]";
        if (Tools.chkNull(request.getParameter("service")).equalsIgnoreCase("AUTOCOMPLETE")) {
            // q is null when the parameter is absent and is passed on unchanged.
            data = new Users(session).autocomplete(request.getParameter("q"));
        }
        return HTMLTools.jsonResponse(request, data);
    }
}
