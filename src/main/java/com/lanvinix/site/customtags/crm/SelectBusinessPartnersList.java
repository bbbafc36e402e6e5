/*
 * Renders a JSP tag that shows a business-partners list as a text field with page-script buttons,
 * plus a hidden input named after label that carries the list id. doEndTag loads the list for
 * value from the session and writes its toString. In edit mode, Enter or the select button calls
 * selectBusinessPartnersList with label, and the view button calls editBusinessPartnersList with
 * the hidden input's value.
 */
package com.lanvinix.site.customtags.crm;

import com.lanvinix.crm.BusinessPartner.BusinessPartnersList;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class SelectBusinessPartnersList extends TagSupport {
    private Session session;
    private String label = "";
    private int value = 0;
    private boolean edit = true;
    private String onChange = "";
    /**
     * Rebuilt on every doEndTag from the current value; it is not reused between renders.
     */
    private BusinessPartnersList partnersList;
   
    public SelectBusinessPartnersList() {
    }

    public void setLabel(String label) {
        this.label = label;
    }
    
    public void setValue(int value) {
        this.value = value;
    }
    
    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public void setOnChange(String onChange) {
        this.onChange = onChange;
    }

    @Override
    public int doEndTag() throws JspException {
        session = (Session) pageContext.getAttribute("pSession", PageContext.SESSION_SCOPE);
        
        partnersList=new BusinessPartnersList(session, value);
        
        JspWriter out=pageContext.getOut();
        // Any failure while building or printing is rethrown as a JspException, so the container
        // sees the error.
        try { 
            StringBuffer s = new StringBuffer();
            s.append("<table class='custom-tag'><tr><td>");
            // The visible field uses the id "t" + label, while the plain label id belongs to the
            // hidden input that holds the numeric id; the scripts read that hidden input.
            if (!edit) {
                s.append("<input type='text' name='t"+label+"' id='t"+label+"' value='"+Tools.stringToHtmlString(partnersList.toString())+"' readonly class='textbox' style='height:20px;width:100%;min-width:250px;' >");
                s.append("</td><td width='18'>");
                s.append("<div class='pushbutton'><a href='javascript:editBusinessPartnersList(document.getElementById(\""+label+"\").value)'><img src='icons/viewelement-s.gif' border='0' width='18' height='18' align='absmiddle'></a></div>");       
            } else {
                s.append("<input type='text' name='t"+label+"' id='t"+label+"' class='textbox' style='height:20px;width:300px;' value='"+Tools.stringToHtmlString(partnersList.toString())+"'");
                // Pressing Enter (keyCode 13) passes the typed text to selectBusinessPartnersList,
                // whereas the select button below passes an empty string.
                s.append("onKeyDown='javascript:if (event.keyCode==13){selectBusinessPartnersList(\""+label+"\",this.value);};' >");
                s.append("</td><td width='18'>");        
                s.append("<div class='pushbutton'><a href='javascript:selectBusinessPartnersList(\""+label+"\",\"\");'><img src='icons/select-s.gif' border='0' width='18' height='18' align='absmiddle'></a></div>");       
                s.append("</td><td width='18'>");
                s.append("<div class='pushbutton'><a href='javascript:editBusinessPartnersList(document.getElementById(\""+label+"\").value)'><img src='icons/viewelement-s.gif' border='0' width='18' height='18' align='absmiddle'></a></div>");       
            }
            s.append("</td></tr></table>");
            // The form submits the list id through this hidden input under the name label; for
            // value 0 it submits 0.
            s.append("<input type='hidden' name='"+label+"' id='"+label+"' value='"+value+"'>");
            out.print(s);
            }
        catch (Exception e) { throw new JspException(e); }        
        return super.doEndTag();      
    }    
    
    
}
