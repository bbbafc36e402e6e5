/*
 * Renders a work-center picker as an EasyUI combogrid. It is a drop-down grid with hidden id and
 * fullName columns and visible Code and Name columns, filled remotely from the work-center
 * autocomplete service. doEndTag loads the WorkCenter for value. When value is positive, it seeds
 * the grid with a single selected row and sets it as the initial value. It then writes the option
 * string and prints the markup in one piece. The optional view button passes the grid's current
 * value to editWorkCenter.
 */
package com.lanvinix.site.customtags.crm;

import com.lanvinix.crm.ProductionOrder.WorkCenter;
import com.lanvinix.session.Application;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * label is reused as id, name, flag suffix and hidden-field suffix, so it must be unique per page.
 */
public class SelectWorkCenter extends TagSupport  {
   
   private String label = "";
   private int value = 0;
   private boolean edit = true;
   private String onChange = "";
   private boolean required = false;  
   private int panelHeight = 150;
   private int panelWidth = 400;
   private boolean view = true;
   
   private Application application;
   private Session session;
   
   public SelectWorkCenter() {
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
   
   public int doEndTag() throws JspException  {
      application = (Application)pageContext.getAttribute("pApplication", PageContext.APPLICATION_SCOPE );
      session = (Session)pageContext.getAttribute("pSession", PageContext.SESSION_SCOPE );
      JspWriter out = pageContext.getOut();
      // Constructed even for value 0, but its fields are read only when value is greater than 0.
      WorkCenter workCenter = new WorkCenter(session, value);
      
      try {
         StringBuffer buffer = new StringBuffer();
         buffer.append("<table class='custom-tag-autowidth'><tr><td>");
         buffer.append("<input class=\"easyui-combogrid\" id=\"" + label + "\" name=\"" + label + "\" style=\"width:300px;\"");
         buffer.append(" data-options=\"");
         buffer.append("idField:'id'");
         buffer.append(",textField:'fullName'");        
         // Only a positive id gets a seed row, and it is also set as the value so the box shows
         // fullName immediately. Example: value 12 yields one row with id '12', code from
         // getCode(), and both fullName and name taken from toString().
         if (value>0) {
            buffer.append(",data: [{fullName: '" + Tools.stringToHtmlString(workCenter.toString()) + "',code: '" + Tools.stringToHtmlString(workCenter.getCode()) + "',id: '" + Integer.toString(value) + "',name: '" + Tools.stringToHtmlString(workCenter.toString()) + "',selected:true}]");
            buffer.append(",value:'" + value +"'");
         }
         // Sizes are written as bare numbers, giving for example panelHeight:150,panelWidth: 400
         // with the defaults.
         buffer.append(",panelHeight:" + Integer.toString(panelHeight) );
         buffer.append(",panelWidth: " + Integer.toString(panelWidth));
         buffer.append(",fitColumns: true");
         buffer.append(",columns: [[");
         buffer.append("{field:'id',hidden:true},");
         buffer.append("{field:'fullName',hidden:true},");
         buffer.append("{field:'code',title:'Code',width:80},");
         buffer.append("{field:'name',title:'Name',width:250}");
         buffer.append("]]");

         if (edit) {
            // The required check and its translated message apply only to editable grids.
            if (required) buffer.append(",required:true,missingMessage:'" + application.translate(session, "MISSING_FIELD") + "'");   
            buffer.append(",url:'ftrack?action=WorkCenterController&service=AUTOCOMPLETE&echo=false'");
            // The page's onChange function receives the selected row object. No first-call guard
            // is placed around it here.
            if (!onChange.isEmpty()) buffer.append(",onSelect:  function(a){" + onChange + "(a);}");
            buffer.append(",mode: 'remote'");
            // Written only when a row was seeded. The first load is cancelled so the seed row
            // survives, and later loads go to the server.
            if (value>0) buffer.append(",onBeforeLoad:function(param){if (this.var" + label + "==null){this.var" + label + "='ff';return false;}else{return true;}}");
            // When the panel closes with no grid row selected, the value is reset by setting an
            // empty object.
            buffer.append(",onHidePanel:function(){if ($(this).combogrid('grid').datagrid('getSelected') ==null) $(this).combogrid('setValue',{}); }");
         } else {
            // In read-only mode no url, handlers or required check are written.
            buffer.append(",readonly:true");
            buffer.append(",hasDownArrow:false");
         }
         buffer.append("\">");
         buffer.append("</td>");
         
         if (view) buffer.append("<td width='18'><div class='pushbutton'><a href='javascript:editWorkCenter($(\"#" + label + "\").combogrid(\"getValue\"))'><img src='icons/viewelement-s.gif' border='0' width='18' height='18' align='absmiddle'></a></div></td>");
         buffer.append("</tr></table>");
         buffer.append("<input type='hidden' name='autocomplete" + label + "' id='autocomplete" + label + "' value='69'>");
         
         out.print(buffer);
      } catch (Exception e) { }
      
      return super.doEndTag();
   }   
   
}
