/*
 * Dispatches every request to a handler picked by the action parameter. The class is loaded by
 * name from com.lanvinix.site.beans.web, must be a RequestHandler with a no-argument constructor,
 * is given a JSP page context and forwards to the view path it returns. A new handler is made for
 * each request, so its fields last only for that request.
 */
package com.lanvinix.site.http;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

/**
 * The front controller, at /ftrack: makes a new com.lanvinix.site.beans.web.&lt;action&gt; for each
 * request, lets it handle the request and shows the view it returns. Without an action it shows
 * the desktop.
 */
public class FrontController extends HttpServlet {

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Must run before the first getParameter, or the parameters would be decoded with the
        // container's default encoding.
        request.setCharacterEncoding("UTF-8");
        String action = request.getParameter("action");
        if (action == null || action.isEmpty()) {
            action = "DesktopController";
        }
        RequestHandler handler;
        try {
            // A missing class, a constructor that cannot be called or a class that is not a
            // RequestHandler (ClassCastException) all end in the catch; LinkageError covers
            // classes that fail to load or initialize.
            handler = (RequestHandler) Class.forName("com.lanvinix.site.beans.web." + action).getDeclaredConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            // Every such failure answers 404.
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "Unknown action");
            return;
        }
        JspFactory factory = JspFactory.getDefaultFactory();
        // A page context with a session and an 8 KB autoflush buffer, through which handlers reach
        // the session and application attributes.
        PageContext pageContext = factory.getPageContext(this, request, response, null, true, 8192, true);
        try {
            String view = handler.handleRequest(pageContext, request);
            // Views are relative to the web root, so a slash is put in front, e.g.
            // templates/json_object.jsp becomes /templates/json_object.jsp.
            request.getRequestDispatcher("/" + view).forward(request, response);
        } catch (ServletException | IOException e) {
            throw e;
        } catch (Exception e) {
            // Other exceptions from handlers are wrapped so that service throws only its declared
            // types.
            throw new ServletException(e);
        } finally {
            // The page context is released whatever happened.
            factory.releasePageContext(pageContext);
        }
    }
}
