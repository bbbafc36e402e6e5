/*
 * Activates the license serial number sent as "c" and records who activated it, working in
 * partition 1. For a valid serial that is not yet activated, it creates a person business partner.
 * If an organization name was given, it also creates an organization linked to that person. It
 * then opens a sales order owned by the organization, or else by the person, that carries the
 * serial code. Replies are plain text: "OK;" with the order's creation date, or "KO;" with a
 * numbered error.
 */
package com.lanvinix.site.cloud;

import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.crm.BusinessPartner.BusinessPartnerRelation;
import com.lanvinix.crm.SalesOrder.SalesOrder;
import com.lanvinix.crm.SalesOrder.SalesOrderDetail;
import com.lanvinix.crm.Store.SerialNumber;
import com.lanvinix.session.Application;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

public class LicenseActivation  extends HttpServlet {
	/**
	 * Both fields are assigned on every doGet call and read only inside that call.
	 */
	public Application pApplication;
	public Session pSession;

	/**
	 * Constructor of the object.
	 */
	public LicenseActivation() {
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
	 * This method is called when a form has its tag value method equals to
	 * get.
	 * 
	 * @param pRequest the request send by the client to the server
	 * @param pResponse the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doGet(HttpServletRequest pRequest, HttpServletResponse pResponse) throws ServletException, IOException {
		StringBuffer xMyHtml = new StringBuffer();
		// Without a "c" parameter no work is done and the response body is empty.
		String xCode=Tools.chkNull(pRequest.getParameter("c"));
		if (xCode.isEmpty()==false){
			String xOrg=Tools.hexStringToString(pRequest.getParameter("o"));
			String xFirstN=Tools.hexStringToString(pRequest.getParameter("f"));
			String xLastN=Tools.hexStringToString(pRequest.getParameter("l"));
			String xEmail=Tools.hexStringToString(pRequest.getParameter("e"));
			try{
				JspFactory xJspFactory;
				xJspFactory = JspFactory.getDefaultFactory();
				JspFactory.setDefaultFactory(xJspFactory);
				pApplication=(Application) xJspFactory.getPageContext(this,pRequest,pResponse,  null, true, 0, true).getAttribute("pApplication", PageContext.APPLICATION_SCOPE);
				
				pSession=pApplication.newSession();	
				// Error codes: 900 when partition 1 cannot be selected, 901 for an invalid serial,
				// 902 for one already activated, 990 for any exception.
				if (pSession.setPartition(1)==true){
					SerialNumber xSN=new SerialNumber(pSession,  xCode);
					if (xSN.isValid()){
						if (xSN.isActivated()==false){
							BusinessPartner xOrgBP, xPerBP;
							xOrgBP=new BusinessPartner(pSession);
							// The organization is saved before its names and email are set, then
							// saved again. When "o" is empty it is never saved, and the later
							// isNew() checks rely on that to tell whether an organization exists.
							if (xOrg.isEmpty()==false){						
								xOrgBP.setOrganization(true);
								xOrgBP.save();
								xOrgBP.getOrganizationsData().setName1(xOrg);
								xOrgBP.getOrganizationsData().setName2(xOrg);
								xOrgBP.setPrimaryEmail(xEmail);
								xOrgBP.save();
							}
							xPerBP=new BusinessPartner(pSession);
							xPerBP.setPerson(true);
							xPerBP.save();
							xPerBP.getPersonsData().setFirstName(xFirstN);
							xPerBP.getPersonsData().setLastName(xLastN);
							xPerBP.setPrimaryEmail(xEmail);
							xPerBP.save();
							if (xOrgBP.isNew()==false){
								// The relation links the organization as parent and the person as
								// child, sharing the same email.
								BusinessPartnerRelation xOrgVsPerson=new BusinessPartnerRelation(pSession);
								xOrgVsPerson.setParentBusinessPartnerId(xOrgBP.getId());
								xOrgVsPerson.setChildBusinessPartnerId(xPerBP.getId());
								xOrgVsPerson.setTypeId(2);
								xOrgVsPerson.setRoleId(1);
								xOrgVsPerson.setEmail(xEmail);
								xOrgVsPerson.save();
							}							
							SalesOrder xSO;
							if (xOrgBP.isNew()==false){
								// With an organization, it owns the order and the person is added
								// as a contact. Otherwise the person owns the order.
								xSO=new SalesOrder(xOrgBP);
								xSO.addContact(xPerBP.getId(), 1);
							}else{
								xSO=new SalesOrder(xPerBP);
							}
							xSO.setExternalCode(xSN.getCode());
							
							// Only product id 2 gets a detail line. Only then is the serial tied
							// to that line, dated with the order's creation time and saved. Other
							// products produce an order with no lines.
							if (xSN.getSerialNumberProductId() == 2){			// CRM Standard
								xSO.setSumary("Product CRM Standard. SN#"+xSN.getCode());
								// linea del producto
								SalesOrderDetail xSOD=new SalesOrderDetail(xSO);
								xSOD.setDescription("PRODUCT_TYPE_CRM_STANDARD");
								xSOD.setUnits(1.0);
								xSOD.save();	
								xSN.setSalesOrderDetailId(xSOD.getId());
								xSN.setDate(xSO.getAudit().getCreated());
								xSN.save();
							}							
							xSO.save();							
							// The date in the reply is the order's audit creation date, formatted
							// with formatSqlSimpleDate.
							xMyHtml.append("OK;"+xSO.getAudit().getCreated().formatSqlSimpleDate());
						}else{
							xMyHtml.append("KO;Invalid Serial Number(err=902)");
						}
					}else{
						xMyHtml.append("KO;Invalid Serial Number(err=901)");
					}
				}else{
					xMyHtml.append("KO;Try again later(err=900)");
				}
			}catch(Exception e){
				e.printStackTrace();
				xMyHtml.append("KO;Try again later(err=990)");
			}
		}	
		pResponse.setContentType("text/html");
		PrintWriter xOut = pResponse.getWriter();
		xOut.print(xMyHtml.toString());		
		xOut.flush();		
	}

	/**
	 * The doPost method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to
	 * post.
	 * 
	 * @param pRequest the request send by the client to the server
	 * @param pResponse the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doPost(HttpServletRequest pRequest, HttpServletResponse pResponse) throws ServletException, IOException {
		doGet(pRequest,pResponse);
	}

	/**
	 * Initialization of the servlet. <br>
	 *
	 * @throws ServletException if an error occurs
	 */
	public void init() throws ServletException {
	}

}
