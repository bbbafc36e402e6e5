/*
 * Renders a picker for cross-reference entries of one type, either as a flat EasyUI combobox or as
 * a combotree. Internal types are always flat. Other types use the tree when the session's XRef
 * settings enable tree view for that type. Both forms load entries from the XRef service, passing
 * type, current value and flags in the query string, so the server supplies the preselection. In
 * edit mode, users with XRef manager rights also get a button that calls manageXRefs for the type.
 * Exceptions are rethrown as JspException.
 */
package com.lanvinix.site.customtags.crm;

import com.lanvinix.crm.XRef.XRef;
import com.lanvinix.session.Application;
import com.lanvinix.session.Session;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class SelectXRef extends TagSupport  {
   
   private String label = "";
   /**
    * type selects the entries fetched and, through XRef.isInternal and isTreeViewEnable, which
    * widget is drawn.
    */
   private int type = 0;
   private int value = 0;
   private boolean edit = true;
   private boolean manage = false;
   private String onChange = "";
   @Deprecated
   private boolean empty = true;
   private int width = 250;
   private int panelHeight = 300;
   private boolean required = false;
   /**
    * Forwarded as the svalue1 query flag of the flat-list URL. The tree URL does not carry it.
    */
   private boolean svalue1 = false;
   
   private Application application;
   private Session session;
   
   public void setLabel(String label) {
      this.label = label;
   }
   
   public void setType(int type) {
      this.type = type;     
   }
   
   public void setValue(int value) {
      this.value = value;
   }
   
   public void setEdit(boolean edit) {
      this.edit = edit;
   }   
   
   /**
    * Maps the deprecated empty attribute onto required as its inverse, so empty=false becomes
    * required=true. The empty field itself is left unchanged.
    */
   @Deprecated
   public void setEmpty(boolean empty) {
      this.required = !empty;
   }   
   
   public void setManage(boolean manage) {
      this.manage = manage;
   }
   
   public void setOnChange(String onChange) {
      this.onChange = onChange;
   }   
   
   public void setWidth(int width) {
      this.width = width;
   }   
   
   /**
    * Deprecated alias that writes the same panelHeight field as setPanelHeight.
    */
   @Deprecated
   public void setHeight(int height) {
      this.panelHeight = height;
   }    
   
   public void setPanelHeight(int panelHeight) {
      this.panelHeight = panelHeight;
   }    
   
   public void setRequired(boolean required) {
      this.required = required;
   }       
   
   public void setSvalue1(boolean svalue1) {
      this.svalue1 = svalue1;
   }     
   
   public int doEndTag() throws JspException  {
      application = (Application)pageContext.getAttribute("pApplication", PageContext.APPLICATION_SCOPE );
      session = (Session)pageContext.getAttribute("pSession", PageContext.SESSION_SCOPE );
      JspWriter out = pageContext.getOut();
      
      try {
         boolean isTree;
         
         if (XRef.isInternal(type)) {
            isTree = false;
            empty = false;
         } else {
            isTree = session.getXRefs().isTreeViewEnable(type);
         }
         
         StringBuffer buffer = new StringBuffer();
         buffer.append("<table class='custom-tag-autowidth'><tr><td>");
         if (!isTree) {
            String options; 
            
            // Example: type 7, value 3 and defaults give
            // ...&type=7&required=false&tree=false&value=3&svalue1=false.
            options = "url:'ftrack?action=XRefController&service=GET_XREFS&echo=false&type=" + Integer.toString(type) + "&required=" +Boolean.toString(required) + "&tree=false&value=" + Integer.toString(value) + "&svalue1=" + Boolean.toString(svalue1) + "'";
            options += ",valueField: 'id',textField: 'text'";

            if (!edit) {
               options += ",readonly:true,hasDownArrow:false";
            } else {
               
               if (required) options += ",required:true,missingMessage:'" + application.translate(session, "MISSING_FIELD") + "'";
               
               options += ",panelHeight:" + Integer.toString(panelHeight);
               // editable:false makes the user pick from the list instead of typing text.
               options += ",readonly:false,editable:false";
               options += ",hasDownArrow:true";
               // Clears the page-wide dirtyFlag after the list loads, so filling in the initial
               // entries does not mark the form changed.
               options += ",onLoadSuccess:function(){dirtyFlag=false;}";
               // The first change event, from the server-side preselection, only sets
               // this.var<label>. Each later change sets dirtyFlag and calls the page's onChange
               // function with the new and old values.
               options += ",onChange:  function(newValue,oldValue){";
               options += "\t\t\t\t\tif (this.var" + label + "==null){";
               options += "\t                     this.var" + label + "='ff';";
               options += "\t                }else{";
               options += "\t\t\t                  dirtyFlag=true;";
               if (!onChange.isEmpty()) options += onChange + "(newValue,oldValue);";
               options += "\t\t\t\t    }}";
            }
               
            // The width attribute applies only to the flat combobox; the tree form is fixed at
            // 250px.
            buffer.append("<input  class='easyui-combobox' id='" + label + "' name='" + label + "' style='width:" + Integer.toString(width) + "px' data-options=\"" + options + "\">");
         
         } else { // is tree combo
            String options; 
            
            // The tree URL carries empty instead of required and svalue1, and requests are made
            // with GET.
            options = "url:'ftrack?action=XRefController&service=GET_XREFS&echo=false&type=" + Integer.toString(type) + "&empty=" +Boolean.toString(empty) + "&tree=true&value=" + Integer.toString(value) + "',method:'get'";

            if (!edit) {
               // A read-only tree still shows its arrow, because hasDownArrow:true is appended in
               // both cases below.
               options += ",readonly:true";
            } else {
               options += ",readonly:false,editable:false";
            }
               
            options += ",hasDownArrow:true";
            if (required) options += ",required:true,missingMessage:'" + application.translate(session, "MISSING_FIELD") + "'";
            // As in the flat form, the first onSelect only sets the flag and later selections call
            // onChange with the selected node.
            if (!onChange.isEmpty()) options += ",onSelect:  function(a){if (this.var" + label + "==null){this.var" + label + "='ff';}else{" + onChange +"(a);}}";
            
            String initValue = "";
            // An initial value is written as an input attribute only for positive ids.
            if (value>0) initValue = " value=\"" + Integer.toString(value) +"\"";
               
            buffer.append("<input class='easyui-combotree' name='" + label + "' id='" + label + "' " + initValue + " data-options=\"" + options + "\" style='width:250px'>");   
         }  
         
         // The management button needs both manager rights on the session user and edit mode.
         if (session.getUser().isXRefManager() && edit) {
            buffer.append("</td><td width='20'>");
            buffer.append("<div class='pushbutton'><a href='javascript:manageXRefs(" + Integer.toString(type) + ");'><span><img src='icons/configuration-s.gif' border='0' width='18' height='18' align='absmiddle'></span></a></div>");
         }
         
         buffer.append("</td></tr></table>");
         out.print(buffer);

      } catch (Exception e) { throw new JspException(e); }
      
      return super.doEndTag();
   }   
}
