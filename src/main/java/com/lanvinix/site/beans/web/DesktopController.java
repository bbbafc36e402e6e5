/*
 * Shows the desktop of a logged-in session: pageName gets the page that findCustomJSP picks for
 * home.jsp, and that page is drawn inside templates/blankwindow.jsp. A session whose user is still
 * new is sent back to index.jsp instead.
 */
package com.lanvinix.site.beans.web;

import com.lanvinix.session.Application;
import com.lanvinix.session.Session;
import com.lanvinix.site.beans.html.HTMLTools;
import com.lanvinix.site.http.RequestHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * The desktop that the log-in leads to: home.jsp, or the partition's own page in its place. Without
 * a logged user it goes back to the log-in page.
 */
public class DesktopController implements RequestHandler {

    @Override
    public String handleRequest(PageContext pageContext, HttpServletRequest request) throws Exception {
        Application application = (Application) pageContext.getAttribute("pApplication", PageContext.APPLICATION_SCOPE);
        Session session = (Session) pageContext.getAttribute("pSession", PageContext.SESSION_SCOPE);
        if (session.getUser().isNew()) {
            // The redirect is a script run in the requesting frame, not an HTTP redirect.
            return HTMLTools.redirecTo(request, "index.jsp");
        }
        request.setAttribute("pageName", application.findCustomJSP(session, "home.jsp"));
        return "templates/blankwindow.jsp";
    }
}
