/*
 * Renders a JSP tag that shows a campaign as a text field with page-script buttons, plus a hidden
 * input named after label that carries the campaign id. doEndTag loads the campaign for value and
 * writes its toString into the field. In edit mode, Enter or the select button calls
 * selectCampaign with label; the view button appears in both modes. Without the marketing feature
 * in the session's modules, the field is always read-only.
 */
package com.lanvinix.site.customtags.crm;

import com.lanvinix.crm.Campaign.Campaign;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class SelectCampaign extends TagSupport {
    private Session session;
    private String label = "";
    private int value = 0;
    private boolean edit = true;
    private String onChange = "";
    
    public SelectCampaign() {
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

        // Built from the session and the id; its toString fills the visible field in both
        // branches.
        Campaign campaign=new Campaign(session,value);
        JspWriter out=pageContext.getOut();
        try { 
            StringBuffer s = new StringBuffer();
            // Without the marketing feature the field is rendered read-only, whatever the edit
            // attribute says. This assignment changes a copy, as the container reuses the tag.
            boolean edit = this.edit;
            if (!session.getModules().features.isMarketing()) edit=false;
            s.append("<table class='custom-tag'><tr><td>");
            // The read-only branch gets only the view button, which reads the id from the hidden
            // input through getElementById(label).
            if (!edit) {
                s.append("<input type='text' name='t"+label+"' id='t"+label+"' value='"+Tools.stringToHtmlString(campaign.toString())+"' readonly class='textbox' style='height:20px;width:100%;min-width:250px;' >");
                s.append("</td><td width='18'>");
                s.append("<div class='pushbutton'><a href='javascript:editCampaign(document.getElementById(\""+label+"\").value)'><img src='icons/viewelement-s.gif' border='0' width='18' height='18' align='absmiddle'></a></div>");       
            } else {
                s.append("<input type='text' name='t"+label+"' id='t"+label+"' class='textbox' style='height:20px;width:100%;min-width:250px;' value='"+Tools.stringToHtmlString(campaign.toString())+"'");
                // Enter (keyCode 13) passes the typed text to selectCampaign, while the select
                // button passes an empty string.
                s.append("onKeyDown='javascript:if (event.keyCode==13){selectCampaign(\""+label+"\",this.value);};' >");
                s.append("</td><td width='18'>");        
                s.append("<div class='pushbutton'><a href='javascript:selectCampaign(\""+label+"\",\"\");'><img src='icons/select-s.gif' border='0' width='18' height='18' align='absmiddle'></a></div>");       
                s.append("</td><td width='18'>");
                s.append("<div class='pushbutton'><a href='javascript:editCampaign(document.getElementById(\""+label+"\").value)'><img src='icons/viewelement-s.gif' border='0' width='18' height='18' align='absmiddle'></a></div>");       
            }
            s.append("</td></tr></table>");
            // The visible field's id is "t" + label, so this hidden input is the one the form
            // submits under label and the one the view button reads.
            s.append("<input type='hidden' name='"+label+"' id='"+label+"' value='"+value+"'>");
            out.print(s);
            }
        catch (Exception e) { }        
        // Any exception above is caught and ignored, and TagSupport's doEndTag then returns
        // EVAL_PAGE.
        return super.doEndTag();      
    }    
    
}
