/*
 * Reads hex-encoded login parameters, tries to log the session in, and chooses the page to render.
 * On success it returns a small script that sets or clears the login cookie and sends the top
 * window to the desktop controller. Empty fields, a rejected login or any exception all lead to
 * the login error page inside the blank window template. The page attributes are set on the
 * request in every case.
 */
package com.lanvinix.site.beans.web;

import com.lanvinix.session.Application;
import com.lanvinix.session.Session;
import com.lanvinix.site.beans.html.HTMLTools;
import com.lanvinix.site.http.RequestHandler;
import com.lanvinix.util.Tools;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
* <p>Title: Check.java</p>
* <p>Description: Check Login Password.</p>
*/
public class Check implements RequestHandler {
	/**
	 * Handle a request.
	 */
	public String handleRequest(PageContext pc,HttpServletRequest hsr) throws Exception {
		// Every parameter goes through Tools.hexStringToString, so the client must send
		// hex-encoded values. The letters a to f carry login, password, company, language,
		// save-cookie flag and windows-app flag.
		String logIn=Tools.hexStringToString(hsr.getParameter("a"));
		String password=Tools.hexStringToString(hsr.getParameter("b"));
		String cpny=Tools.hexStringToString(hsr.getParameter("c"));
		int languageId=Tools.stringToInt(Tools.hexStringToString(hsr.getParameter("d")));
		boolean saveCookie=Tools.stringToBoolean(Tools.hexStringToString(hsr.getParameter("e")));
		boolean windowsApp=Tools.stringToBoolean(Tools.hexStringToString(hsr.getParameter("f")));
		String remoteHost=hsr.getRemoteHost();
		String remoteAddr=hsr.getRemoteAddr();

		String pageName = "";
		String pageTitle = "";
		String pageSection = "";
		String activeOption = "0";
		String page;

		// Outside ASP mode the company is fixed whatever "c" held, so the empty-company check
		// below can only fail in ASP mode.
		if(!Application.isASP) {
			cpny="FTRACK";
		}

		//SITE Objects
		Session session=(Session)pc.getAttribute("pSession",PageContext.SESSION_SCOPE);
		pc.getAttribute("pApplication",PageContext.APPLICATION_SCOPE);
		// The language is set before the login attempt, so the error page also uses the chosen
		// language.
		session.setLanguage(languageId);
		
		session.setWindowsApp(windowsApp);
		if(logIn.length()==0 || password.length()==0 || cpny.length()==0) {
			//Error Redirect to login page
			pageName = "login/login_error.jsp";
			page = "templates/blankwindow.jsp";
		} else {
			try {
				
				// After a successful login the session is stored back in session scope and an
				// entry is generated from the remote host and address.
				if(session.logIn(logIn,password,cpny)) {
					session.setLanguage(languageId);
					pc.setAttribute("pSession",session,PageContext.SESSION_SCOPE);
				
					String scriptString="";
					
					session.generateEntry(remoteHost,remoteAddr);
					scriptString+="<script>\n";
					// The cookie joins login, an empty slot, company and language with semicolons
					// before encryption, e.g. "bob;;FTRACK;2". When saving is off, a past expiry
					// date deletes the cookie.
					if(saveCookie) {
						//the password's field stays empty: no password is kept in the cookie
						scriptString+="document.cookie ='ftrackcrm"+"="+Tools.encrypt(logIn+";;"+cpny+";"+languageId)+"; expires=Fri, 25 Aug 2116 20:47:11 UTC; path=/;';\n";
					} else {
						scriptString+="document.cookie ='ftrackcrm"+"=; expires=Thu, 01 Jan 1970 00:00:01 GMT;path=/;';\n";
					}
					scriptString+="top.location.href='ftrack?action=DesktopController';\n";
					scriptString+="</script>\n";
					page = HTMLTools.drawString(hsr,scriptString);

				} else {
					//Error Redirect to login page
					pageName= "login/login_error.jsp";
					page = "templates/blankwindow.jsp";
				}
			}  catch(Exception e) {
				// A failure in login or entry generation is printed and then handled like a
				// rejected login.
				e.printStackTrace();
				pageName= "login/login_error.jsp";
				page = "templates/blankwindow.jsp";
			}
		}

		// On success pageName stays empty, because the script string itself is the page.
		hsr.setAttribute( "pageName",pageName);
		hsr.setAttribute( "pageTitle",pageTitle);
		hsr.setAttribute( "pageSection",pageSection);
		hsr.setAttribute( "activeOption",activeOption);

		return page;
	}
}
