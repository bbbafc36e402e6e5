/*
 * Serves a client through one endpoint chosen by "op". Op 1 checks whether a partition name
 * exists, 2 creates a partition from an encrypted "data" payload, and 3 logs in with an encrypted
 * payload. Every answer is "OK" or "KO", and any other op value returns an empty body. Each
 * request gets a new Session from the shared Application held in application scope.
 */
package com.lanvinix.site.cloud;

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

public class WindowsAppController extends HttpServlet {
	/**
	 * Constructor of the object.
	 */
	public WindowsAppController() {
		super();
	}

	/**
	 * Destruction of the servlet. <br>
	 */
	public void destroy() {
	}

	/**
	 * The doGet method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param pRequest
	 *            the request send by the client to the server
	 * @param pResponse
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	public void doGet(HttpServletRequest pRequest, HttpServletResponse pResponse) throws ServletException, IOException {
		
		JspFactory xJspFactory;
		xJspFactory = JspFactory.getDefaultFactory();
		JspFactory.setDefaultFactory(xJspFactory);
		Application pApplication=(Application) xJspFactory.getPageContext(this,pRequest,pResponse,  null, true, JspWriter.NO_BUFFER, true).getAttribute("pApplication", PageContext.APPLICATION_SCOPE);
		Session pSession=pApplication.newSession();

		String xM="";
		// Only the values 1, 2 and 3 select a handler; anything else leaves xM empty.
		int xMtd=Tools.stringToInt(pRequest.getParameter("op"));
		String xData=Tools.chkNull(pRequest.getParameter("data"));
		if (xMtd==1){
			// For op 1, "data" is the partition name itself and is not decrypted.
			xM=checkDomain(pSession, xData);
		}else if (xMtd==2){
			xM=createAccount(pApplication, pSession, xData);			
		}else if (xMtd==3){
			xM=logIn(pSession, xData);		
		}
		PrintWriter xOut = pResponse.getWriter();
		xOut.print(xM);		
		xOut.flush();
	}

	/**
	 * The doPost method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to
	 * post.
	 * 
	 * @param pRequest
	 *            the request send by the client to the server
	 * @param pResponse
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	public void doPost(HttpServletRequest pRequest, HttpServletResponse pResponse) throws ServletException, IOException {
		doGet(pRequest,pResponse);
	}

	/**
	 * Initialization of the servlet. <br>
	 *
	 * @throws ServletException
	 *             if an error occurs
	 */
	public void init() throws ServletException {
	}

	/**
	 * "OK" means a partition with this name already exists. A client signing up therefore wants
	 * "KO" here before calling createAccount.
	 */
	private String checkDomain(Session pSession, String pDomain){
		String xRes="KO";
		if (pSession.setPartition(pDomain)){
			xRes="OK";
		}
		return(xRes);
	}
	/**
	 * After Tools.decrypt, the payload must hold five ";"-separated fields: first name, last name,
	 * email, company, password. This is the same layout CreateAccount writes into its activation
	 * link. The partition name is the company lowercased with spaces removed, and a name that
	 * already exists gives "KO".
	 */
	private String createAccount(Application pApplication, Session pSession, String pData){
		String xRes="KO";
		// Datos vienen encryptados
		pData=Tools.decrypt(pData);
		String[] xData=pData.split(";");
		pSession.setPartition(1);
		String xFn=xData[0];
		String xLn=xData[1];
		String xE=xData[2];
		String xC=xData[3];
		String xP=xData[4];
		String xPn=xC.toLowerCase().replace(" ","");
		if ( pSession.setPartition(xPn) == true ){																// partition (tenant) search
			xRes=("KO");
		}else{
			AdministrationController xAC= new AdministrationController ( pApplication , pSession);
			// Only a true result from buildPartition leads to module setup and "OK".
			if ( xAC.buildPartition(xPn , xC , xE , xP , xFn , xLn , xE)==true ){							// Partition ,  ActivateDemo
			    Parameters xP4Run=pSession.getParameters();	
				xP4Run.getModules().coupons.setActive(false);												// TODO: poner los modulos activos-cloud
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
				// After every module and feature is switched off, CSS alone is switched back on,
				// and a single save stores the result.
				xP4Run.getModules().features.setCSS(true);
				xP4Run.save();
				xRes="OK";
			}else{
				xRes=("KO");
			}
		}
		return(xRes);
	}
	/**
	 * The decrypted payload is split on ";" and its first three fields go to Session.logIn in
	 * order. "OK" is returned only when logIn returns true.
	 */
	private String logIn(Session pSession, String pData){
		String xRes="KO";
		pData=Tools.decrypt(pData);
		String[] xData=pData.split(";");
		if (pSession.logIn(xData[0], xData[1], xData[2])){
			xRes="OK";
		}
		return(xRes);
	}
}
