/*
 * Renders a date field. When edit is false it is a plain read-only text input. Otherwise it is an
 * EasyUI datebox, or a wider datetimebox when time is set. The value can be given as a String or
 * an XDate and is always written through toShortString(). onChange and required are merged into
 * one data-options string before the input kind is chosen, but only the editable inputs include
 * it.
 */
package com.lanvinix.site.customtags.crm;

import com.lanvinix.session.Application;
import com.lanvinix.session.Session;
import com.lanvinix.util.XDate;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class SelectXDate extends TagSupport  {
   
   private String label = "";
   /**
    * Starts as an XDate built from null, so doEndTag can call toShortString() when no value
    * attribute was given.
    */
   private XDate value = new XDate(null);
   private boolean edit = true;
   private String onChange = "";
   private boolean time = false;
   private boolean required = false;
   
   private Application application;
   private Session session;
   @Deprecated
   private int size = 25;
   
   public SelectXDate() { }
   
   public void setOnChange(String onChange) {
      this.onChange = onChange;
   }
   
   public void setLabel(String label) {
      this.label = label;
   }
   
   /**
    * The String form parses through the XDate constructor. The XDate form stores the given object
    * as is.
    */
   public void setValue(String value) {
      this.value = new XDate(value);
   }
   
   public void setValue(XDate value) {
      this.value = value;
   }
   
   public void setEdit(boolean edit) {
      this.edit = edit;
   }   
   
   public void setTime(boolean time) {
      this.time = time;
   }    
   
   @Deprecated
   public void setSize(int size) {
      this.size = size;
   }   
   
   public void setRequired(boolean required) {
      this.required = required;
   } 
   
   public int doEndTag() throws JspException  {
      String options = "";
      
      application = (Application)pageContext.getAttribute("pApplication", PageContext.APPLICATION_SCOPE );
      session = (Session)pageContext.getAttribute("pSession", PageContext.SESSION_SCOPE );
      JspWriter out = pageContext.getOut();
      
      try {
         StringBuffer buffer = new StringBuffer();
         buffer.append("<table  class='custom-tag-autowidth'><tr><td>");
         // onChange is taken as a function name, not code, and becomes onSelect:name. Example:
         // onChange dateChanged plus required gives
         // onSelect:dateChanged,required:true,missingMessage:'...'.
         if (!onChange.isEmpty()) options += "onSelect:" + onChange;
         if (required) {
            // A comma is added only when an onSelect entry precedes, so the options never start
            // with one.
            if (!options.isEmpty()) options += ",";
            options += "required:true,missingMessage:'" + application.translate(session, "MISSING_FIELD") + "'";
         }
         if (!edit) {
            // Shows the short date in a textbox-styled input and writes no data-options, so
            // onChange and required have no effect here.
            buffer.append("<input type='text' name='"+label+"' id='"+label+"'  value='"+value.toShortString()+"' readonly class='textbox' style='height:21px;width:100px;'>");
         } else {
            if (!time) {
               buffer.append("<input name='"+label+"' id='"+label+"' value='"+value.toShortString()+"' class='easyui-datebox' style='width:100px;' data-options=\"" + options + "\"></input>");
            } else {
               // The datetime box is 130px wide against 100px for the date-only box.
               buffer.append("<input name='"+label+"' id='"+label+"' value='"+value.toShortString()+"' class='easyui-datetimebox' style='width:130px;' data-options=\"" + options + "\"></input>");
            }
         }
         buffer.append("</td></tr></table>");
         out.print(buffer);
      } catch (Exception e) { }
      return super.doEndTag();
   }
   
}
