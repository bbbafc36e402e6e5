/*
 * Renders a JSP tag that writes an EasyUI combobox of every CSS record loaded through
 * CSSs.loadAll. A blank option with value 0 comes first, and an option is marked selected when its
 * id equals value. When edit is false, the combobox is set to read-only.
 */
package com.lanvinix.site.customtags.crm;

import com.lanvinix.cms.Content.CSS;
import com.lanvinix.cms.Content.CSSs;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class SelectCSS extends TagSupport {
    private Session session;
    private String label = "";
    private int value = 0;
    private boolean edit = true;
    private String onChange = "";
   
    public SelectCSS() {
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
    
    @Override
    public int doEndTag() throws JspException {
        session = (Session) pageContext.getAttribute("pSession", PageContext.SESSION_SCOPE);

        JspWriter out=pageContext.getOut();
        // loadAll runs before the try block, so an exception while loading is not caught here and
        // reaches the container.
        CSSs cssList=new CSSs(session);
        cssList.loadAll();
        try { 
            StringBuffer s = new StringBuffer();
            s.append("<table class='custom-tag-autowidth'><tr><td>");
            String dataOptions;
            // edit only toggles readonly in the data-options; the arrow is enabled in both cases.
            if (!edit) {
                 dataOptions="readonly:true";
            } else {
                dataOptions="readonly:false";
            }
            dataOptions=dataOptions+",hasDownArrow:true";
            // onChange has no setter here, so it keeps its initial empty string and this branch is
            // skipped.
            if (!onChange.isEmpty()) {
                dataOptions=dataOptions+",onChange:  function(){"+onChange+";}";
            }
            s.append("<select class='easyui-combobox' id='"+label+"' name='"+label+"' style='width:270px' data-options=\""+dataOptions+"\">");
            // Value 0 selects the blank option, so "no style" submits 0.
            if (value==0) {
               s.append("<option value='0' selected >&nbsp;</option>");
            } else {
               s.append("<option value='0' >&nbsp;</option>");
            }
            for(int p=0;p<cssList.getCount();p++){
                CSS cssItem=cssList.getItem(p);
                String selected="";
                // Only an exact id match is marked; for value 7, the option with id 7 gets "
                // selected ".
                if (cssItem.getId()==value) {
                    selected=" selected ";
                }
                // Item names are HTML-escaped before being written as option text.
                s.append("<option value='"+Integer.toString(cssItem.getId())+"' "+selected+">"+Tools.stringToHtmlString(cssItem.getName())+"</option>");
            }
            s.append("</select>");
            s.append("</td></tr></table>");
            out.print(s);
            }
        catch (Exception e) { }        
        return super.doEndTag();      
    }    

}
