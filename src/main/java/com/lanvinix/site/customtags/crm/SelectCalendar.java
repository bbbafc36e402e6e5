/*
 * Renders a JSP tag that writes an EasyUI combogrid for choosing one calendar, an optional view
 * button and a hidden marker input. doEndTag reads the application and session from their scopes
 * and loads the calendar for value. When value is positive, it seeds one preselected row with the
 * calendar's full name, code and name. In edit mode the grid fetches rows remotely from the
 * CalendarController autocomplete service and may be marked required; otherwise it is read-only
 * with no arrow. The view button calls editCalendar with the grid's current value.
 */
package com.lanvinix.site.customtags.crm;

import com.lanvinix.calendar.Calendar;
import com.lanvinix.session.Application;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class SelectCalendar extends TagSupport {
    private Application application;
    private Session session;
    private String label = "";
    private int value = 0;
    private boolean edit = true;
    private String onChange = "";
    private boolean required = false;
    private int panelHeight = 150;
    private int panelWidth=400;
    private boolean view = true;
    
    public SelectCalendar() {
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

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setPanelHeight(int panelHeight) {
        this.panelHeight = panelHeight;
    }

    public void setPanelWidth(int panelWidth) {
        this.panelWidth = panelWidth;
    }

    public void setView(boolean view) {
        this.view = view;
    }

    
    @Override
    public int doEndTag() throws JspException {
        application = (Application) pageContext.getAttribute("pApplication", PageContext.APPLICATION_SCOPE);
        session = (Session) pageContext.getAttribute("pSession", PageContext.SESSION_SCOPE);
        
        JspWriter out=pageContext.getOut();
        // Loaded even for value 0; its fields are only written into the seed row when value is
        // above 0.
        Calendar calendar=new Calendar(session, value);
        try { 
            StringBuffer s = new StringBuffer();
            s.append("<table class='custom-tag-autowidth'><tr><td>");
            s.append("<input class=\"easyui-combogrid\" id=\""+label+"\" name=\""+label+"\" style=\"width:300px;\"");
            s.append(" data-options=\"");
            s.append("idField:'id'");
            // The box shows fullName, which is kept as a hidden column so the text stays available
            // for the selected row.
            s.append(",textField:'fullName'");
            if (value>0) {
                 // For value 5, this writes one row with id '5', the escaped toString as fullName,
                 // and the code and name, marked selected, then value:'5'.
                 s.append(",data: [{fullName: '"+Tools.stringToHtmlString(calendar.toString())+"',code: '"+Tools.stringToHtmlString(calendar.getCode())+"',id: '"+Integer.toString(value)+"',name: '"+Tools.stringToHtmlString(calendar.getName())+"',selected:true}]");
                 s.append(",value:'"+value+"'");
            }
            s.append(",panelHeight:"+Integer.toString(panelHeight));
            s.append(",panelWidth: "+Integer.toString(panelWidth));
            // fitColumns stretches the visible code and name columns to the panel width set above.
            s.append(",fitColumns: true");
            s.append(",columns: [[");
            s.append("{field:'id',hidden:true},");
            s.append("{field:'fullName',hidden:true},");
            // Titles come from the session's translations for CODE and NAME.
            s.append("{field:'code',title:'"+application.translate(session, "CODE")+"',width:80},");
            s.append("{field:'name',title:'"+application.translate(session,"NAME")+"',width:250}");
            s.append("]]");
            if (edit) {
                // Here required applies only in edit mode; a read-only grid is never marked
                // required.
                if (required) {
                    s.append(",required:true,missingMessage:'"+application.translate(session,"MISSING_FIELD")+"\'");
                }
                s.append(",url:\'ftrack?action=CalendarController&service=AUTOCOMPLETE&echo=false\'");
                // The onChange function receives the first argument that the grid passes to its
                // onSelect handler.
                if (!onChange.isEmpty()) s.append(",onSelect:  function(a){"+onChange+"(a);}");
                s.append(",mode: 'remote'");
                if (value>0) {
                    // As in the business-partner tag, the first load is cancelled when a value is
                    // preset, and a var + label marker is set on the element so the seeded row
                    // survives page load.
                    s.append(",onBeforeLoad:function(param){if (this.var"+label+"==null){this.var"+label+"=\'ff\';return false;}else{return true;}}");
                }
                // Clears the value when the panel closes without a selected row.
                s.append(",onHidePanel:function(){if ($(this).combogrid('grid').datagrid('getSelected') ==null) $(this).combogrid('setValue',{}); }");
            } else {
                s.append(",readonly:true");
                s.append(",hasDownArrow:false");
            }
            s.append("\">");
            s.append("</td>");
            // The button cell is written only when view is true; the table row closes either way.
            if (view) {
                s.append("<td width='18'>");
                s.append("<div class='pushbutton'><a href='javascript:editCalendar($(\"#"+label+"\").combogrid(\"getValue\"))'><img src='icons/viewelement-s.gif' border='0' width='18' height='18' align='absmiddle'></a></div>");
                s.append("</td>");
            }            
            s.append("</tr></table>");
            // Hidden marker field for the autocomplete combogrid
            s.append("<input type='hidden' name='autocomplete"+label+"' id='autocomplete"+label+"' value='69'>");

            out.print(s);
            }
        catch (Exception e) { }        
        return super.doEndTag();      
    }    
    
}
