/*
 * Serves as both context and session listener. At start-up it sets the Application's static flags,
 * builds the Application on the web root and stores it as pApplication; each new HTTP session then
 * gets a Session made by that Application, so sessionCreated relies on contextInitialized having
 * run first.
 */
package com.lanvinix.site.http;

import com.lanvinix.session.Application;

import java.io.File;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * The start of the web application: builds the one Application, on PostgreSQL, as the
 * application-scope attribute pApplication, and gives every new HTTP session its own pSession.
 */
public class ApplicationListener implements ServletContextListener, HttpSessionListener {

    @Override
    public void contextInitialized(ServletContextEvent event) {
        // These static flags apply to the whole JVM and are set before the Application is built.
        Application.isMSAccess = false;
        // Hosted for many companies (the log-in asks for the company) when started with -Dlanvinix.asp=true.
        Application.isASP = Boolean.getBoolean("lanvinix.asp");
        String root = event.getServletContext().getRealPath("/");
        // Adds a trailing separator so relative paths can be appended directly, e.g. /srv/app
        // becomes /srv/app/.
        if (!root.endsWith(File.separator)) {
            root += File.separator;
        }
        event.getServletContext().setAttribute("pApplication", new Application(root));
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
    }

    @Override
    public void sessionCreated(HttpSessionEvent event) {
        Application application = (Application) event.getSession().getServletContext().getAttribute("pApplication");
        // One Session per HTTP session, stored as pSession, which the handlers read from session
        // scope.
        event.getSession().setAttribute("pSession", application.newSession());
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent event) {
    }
}
