/*
 * Handles self-service tenant sign-up in two passes on one endpoint. A request without "cmd"
 * carries hex-encoded first name, last name, email, company and password. After length checks, and
 * a check that no partition with the derived name exists, it mails an activation link and replies
 * with a JSON object. The link's "cmd" is those five fields joined with ";" and passed through
 * Tools.encrypt. Following the link decrypts "cmd", builds the partition, switches its modules
 * off, and returns an HTML page that auto-posts the new credentials to the login action. Both
 * passes take the shared Application from application scope and open a fresh Session per request.
 */
package com.lanvinix.site.cloud;

import com.javamail.JavaMail;
import com.lanvinix.session.Application;
import com.lanvinix.session.Parameters;
import com.lanvinix.session.Session;
import com.lanvinix.site.beans.web.AdministrationController;
import com.lanvinix.util.Tools;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class CreateAccount  extends HttpServlet {

	public void init() throws ServletException {
	}

	/**
	 * Every branch only appends to xMyHtml, which is written once at the end. The sign-up pass
	 * always emits JSON text, while the activation pass emits plain "ERROR" text or an HTML page,
	 * though both are sent as text/html.
	 */
	public void doGet(HttpServletRequest pRequest, HttpServletResponse pResponse) throws ServletException, IOException {
		StringBuffer xMyHtml = new StringBuffer();	
		
		// A missing "cmd" becomes an empty string here, which selects the sign-up pass rather than
		// the activation pass.
		String xCmd=Tools.chkNull(pRequest.getParameter("cmd"));

		if (xCmd.isEmpty()){			
			String xFn=Tools.hexStringToString(pRequest.getParameter("fn"));
			String xLn=Tools.hexStringToString(pRequest.getParameter("ln"));
			String xE=Tools.hexStringToString(pRequest.getParameter("e"));	
			String xC=Tools.hexStringToString(pRequest.getParameter("c"));
			// The partition name is the company name lowercased with spaces removed, e.g. "Acme
			// Foods" becomes "acmefoods". The activation pass derives it the same way, so both
			// passes look up the same tenant.
			String xPn=xC.toLowerCase().replace(" ","");
			String xP=Tools.hexStringToString(pRequest.getParameter("p"));
			// The checks run in order: company length 3 to 12 (counted before spaces are removed),
			// then email length at least 5, then password length at least 6. Only the first
			// failing check is reported.
			if (xC.length()<3 || xC.length()>12){
				xMyHtml.append("{\"result\":false,\"error\":\"Company name must be greather than 2 letters and less than 13\"}");
				
			}else{
				if (xE.length()<5){
					xMyHtml.append("{\"result\":false,\"error\":\"Invalid email\"}");
				}else{
					if (xP.length()<6){
						xMyHtml.append("{\"result\":false,\"error\":\"Invalid passowrd\"}");
					}else{	
						try{
							JspFactory xJspFactory;
							xJspFactory = JspFactory.getDefaultFactory();
							JspFactory.setDefaultFactory(xJspFactory);
							// The Application is read from application scope through a PageContext
							// from the default JspFactory. Any exception from here to the send
							// lands in the catch below as "Try again later".
							Application pApplication=(Application) xJspFactory.getPageContext(this,pRequest,pResponse,  null, true, JspWriter.NO_BUFFER, true).getAttribute("pApplication", PageContext.APPLICATION_SCOPE);
							
							Session pSession=pApplication.newSession();
							// A true result means a partition with this name already exists, so
							// sign-up stops before any mail is sent. The company name goes through
							// jsonText because it is embedded inside a JSON string.
							if ( pSession.setPartition(xPn) == true ){															    // partition (tenant) search
								xMyHtml.append("{\"result\":false,\"error\":\"There is already a company in the system called "+jsonText(xC)+"\"}");	
							}else{				
								JavaMail xMail = new JavaMail();
								StringBuffer xMailStr=new StringBuffer();					
								
								String xHref="";
								// Application.isSideratta chooses between two mail setups: link
								// base URL (overridable through the system property
								// lanvinix.cloud.url), subject, sender account, SMTP host and
								// port. The encrypted payload in the link is built the same way in
								// both.
								if ( Application.isSideratta){
									xHref="<a href=\""+System.getProperty("lanvinix.cloud.url", "http://cloud.northstar.example/")+"ca?cmd="+Tools.encrypt(xFn+";"+xLn+";"+xE+";"+xC+";"+xP+";")+"\">Activation Link</a>";
									xMailStr.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
									xMailStr.append("<html><head><meta content=\"text/html; charset=UTF-8\" http-equiv=\"Content-Type\" /></head><body >");
									xMailStr.append("<div style=\"display:block;font-size:11px;font-family: Tahoma, Geneva, sans-serif\">");
									xMailStr.append("<b>NORTHSTAR: Account Activation</b>");			
									xMailStr.append("<p><br><br>Please click this link to activate your account "+xHref+"<br></p>");
									xMailStr.append("</div></body></html>");	
									xMail.setFrom  	("no-reply@northstar.example");
									xMail.setUseAuthentication(true);
									xMail.setUser  	("no-reply@northstar.example");			// remitante
									xMail.setPassword("CHANGE_ME");	// remitante
									xMail.setReplyTo("no-reply@northstar.example");		
									xMail.setSMTPHost("mail.northstar.example");
									xMail.setSMTPPort(587);
									xMail.setSubject("NORTHSTAR: Account Activation");	
									xMail.setBCC("soporte@northstar.example");
								}else{											
									xHref="<a href=\""+System.getProperty("lanvinix.cloud.url", "http://cloud.southgate.example/")+"ca?cmd="+Tools.encrypt(xFn+";"+xLn+";"+xE+";"+xC+";"+xP+";")+"\">Activation Link</a>";
									xMailStr.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
									xMailStr.append("<html><head><meta content=\"text/html; charset=UTF-8\" http-equiv=\"Content-Type\" /></head><body>");
									xMailStr.append("<div style=\"display:block;font-size:11px;font-family: Tahoma, Geneva, sans-serif\">");
									xMailStr.append("<b>SOUTHGATE: Account Activation</b>");			
									xMailStr.append("<p><br><br>Please click this link to activate your account "+xHref+"<br></p>");
									xMailStr.append("</div></body></html>");	
									xMail.setBCC("orders@southgate.example");
									xMail.setFrom  	("noreply@southgate.example");
									xMail.setUseAuthentication(true);
									xMail.setUser  	("noreply@southgate.example");			// remitante
									xMail.setPassword("CHANGE_ME");	// remitante
									xMail.setReplyTo("noreply@southgate.example");		
									xMail.setBCC("orders@southgate.example");
									xMail.setSMTPHost("smtp.southgate.example");
									xMail.setSMTPPort(25);
									xMail.setSubject("SOUTHGATE: Account Activation");	
								}
								// These settings are shared by both branches: an HTML body, the
								// applicant's email as the only TO address, and the body built
								// above.
								xMail.setContentTypeHTML();	// set HTML mail
								xMail.setTO		(xE);	
								xMail.setBody	(xMailStr.toString());
							    xMail.setDebug	(true);	
							       
							    // {"result":true} is appended only after send returns without
							    // throwing.
							    xMail.send();
								
							    xMyHtml.append("{\"result\":true}");
							    
							}	
						}catch (Exception e){	
							e.printStackTrace();
							xMyHtml.append("{\"result\":false,\"error\":\"Try again later\"}");
						}	
					}	
				}
			}
			
		}else{
			// Datos vienen encryptados
			xCmd=Tools.decrypt(xCmd);

			// The decrypted payload is expected to hold the five fields in sign-up order: first
			// name, last name, email, company, password.
			String[] xData=xCmd.split(";");

			JspFactory xJspFactory;
			xJspFactory = JspFactory.getDefaultFactory();
			JspFactory.setDefaultFactory(xJspFactory);
			Application pApplication=(Application) xJspFactory.getPageContext(this,pRequest,pResponse,  null, true, JspWriter.NO_BUFFER, true).getAttribute("pApplication", PageContext.APPLICATION_SCOPE);
			
			Session pSession=pApplication.newSession();
			pSession.setPartition(1);

			String xFn=xData[0];
			String xLn=xData[1];
			String xE=xData[2];
			String xC=xData[3];
			String xP=xData[4];
			String xPn=xC.toLowerCase().replace(" ","");
			// A second click on the same link finds the partition built by the first click, so it
			// gets the ERROR text instead of a duplicate tenant.
			if ( pSession.setPartition(xPn) == true ){															// partition (tenant) search
				xMyHtml.append("ERROR: Company already registered.");
			}else{
				AdministrationController xAC= new AdministrationController ( pApplication , pSession);
				// The email is passed twice to buildPartition. Module setup continues only when it
				// returns true.
				if ( xAC.buildPartition(xPn , xC , xE , xP , xFn , xLn , xE)==true ){							// Partition ,  ActivateDemo
				    // Every module and feature flag of the new partition is switched off, then
				    // saved once.
				    Parameters xP4Run=pSession.getParameters();	
					xP4Run.getModules().coupons.setActive(false);				// TODO: poner los modulos activos
					xP4Run.getModules().digitalAssets.active=false;
					xP4Run.getModules().mails.active=false;
					xP4Run.getModules().mediaLists.setActive(false);
					xP4Run.getModules().onlineShop.setActive(false);
					xP4Run.getModules().payments.active=false;
					xP4Run.getModules().reports.active=false;
					xP4Run.getModules().services.active=false;
					xP4Run.getModules().features.setBudgets(false);
					xP4Run.getModules().features.setCMS(false);
					xP4Run.getModules().features.setCSS(false);
					xP4Run.getModules().features.setDocuments(false);
					xP4Run.getModules().features.setInvoicing(false);
					xP4Run.getModules().features.setMarketing(false);
					xP4Run.getModules().features.setProjects(false);
					xP4Run.getModules().features.setPurchases(false);
					xP4Run.getModules().features.setSales(false);
					xP4Run.getModules().features.setSalesForceAutomation(false);
					xP4Run.getModules().features.setSGA(false);
					xP4Run.getModules().features.setWarehouses(false);
					xP4Run.save();
					
					// The condition below tests a fixed string that contains "css.", so CSS is
					// turned back on and saved again whenever isSideratta is false.
					if (Application.isSideratta == false){
						String xReferer=pRequest.getServerName().toLowerCase();
						String xServiceURI="css.southgate.example";
						if ( xServiceURI.contains("css.") ){
							xP4Run.getModules().features.setCSS(true);	
							xP4Run.save();			
						}
					}
					// Hidden fields a to e carry the email, password, partition name, "0" and
					// "true", each hex-encoded with Tools.stringToHexString.
					String xQStr="<input type=\"hidden\" name=\"a\" value=\""+Tools.stringToHexString(xE)+"\"><input type=\"hidden\" name=\"b\" value=\""+Tools.stringToHexString(xP)
					+"\"><input type=\"hidden\" name=\"c\" value=\""+Tools.stringToHexString(xPn)+"\"><input type=\"hidden\" name=\"d\" value=\""+Tools.stringToHexString("0")+"\"><input type=\"hidden\" name=\"e\" value=\""+Tools.stringToHexString("true")+"\">";
					
					xMyHtml.append( "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"  );
					xMyHtml.append("<html>");
					xMyHtml.append("<meta content=\"text/html; charset=UTF-8\" http-equiv=\"Content-Type\" /></head><body >");
					xMyHtml.append("Account created. Redirecting to login page...");
					// The script submits the form two seconds after load, POSTing these fields to
					// ftrack?action=Check.
					xMyHtml.append("<form method=\"post\" action=\"ftrack?action=Check\">"+xQStr+"</form><script>setTimeout(function(){document.forms[0].submit();},2000);</script>");
					xMyHtml.append("</body></html>");	
				}else{
					xMyHtml.append("ERROR:Cant create partition");
				}	
			}
		}

		// The activation pass has no catch, so an exception there propagates to the container and
		// nothing from xMyHtml is written.
		pResponse.setContentType("text/html");
		PrintWriter xOut = pResponse.getWriter();
		xOut.print(xMyHtml.toString());		
		xOut.flush();
	}

	/**
	 * POST requests take exactly the same path as GET.
	 */
	public void doPost(HttpServletRequest pRequest, HttpServletResponse pResponse) throws ServletException, IOException {
		doGet(pRequest, pResponse);
	}

	private static String jsonText(String pValue){
		StringBuilder xSb=new StringBuilder();
		for (char xCh : pValue.toCharArray()){
			if (xCh=='"' || xCh=='\\'){
				xSb.append('\\').append(xCh);
			}else if (xCh<0x20 || xCh=='<' || xCh=='>' || xCh=='&' || xCh=='\''){
				xSb.append(String.format("\\u%04x", (int) xCh));
			}else{
				xSb.append(xCh);
			}
		}
		return xSb.toString();
	}

	public void destroy() {
	}

}
