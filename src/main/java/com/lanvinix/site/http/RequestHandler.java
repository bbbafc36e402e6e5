/*
 * The one contract between the front controller and its handlers: one call per request, with the
 * page context for session and application attributes, returning the view the controller forwards
 * to.
 */
package com.lanvinix.site.http;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * A handler of the front controller: ftrack?action=&lt;its class name&gt;&amp;service=... It does the
 * request's work and returns the path of the view to show, relative to the web root.
 */
public interface RequestHandler {

    String handleRequest(PageContext pageContext, HttpServletRequest request) throws Exception;
}
