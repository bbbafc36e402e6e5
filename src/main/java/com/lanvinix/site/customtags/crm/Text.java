/*
 * Renders a single-line EasyUI textbox, switching to a masked password box when password is set.
 * Width defaults to 100% of the container and becomes a pixel width for any non-zero width
 * attribute. The value is escaped into the data-options string. In edit mode, an inline script run
 * on document ready hooks keydown on the textbox's inner input to set the page-wide dirtyFlag and,
 * optionally, to run onReturnPressed on Enter.
 */
package com.lanvinix.site.customtags.crm;

import com.lanvinix.session.Application;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class Text extends TagSupport  {
   private String label = "";
   private String value = "";
   private boolean edit = true;
   private boolean password =false;
   private String onChange = "";
   private String onReturnPressed = "";
   private int width = 0;
   private boolean required = false;  
   
   private Application application;
   private Session session;

   public void setLabel(String label) {
      this.label = label;
   }
   
   public void setValue(String value) {
      this.value = value;
   }
   
   public void setWidth(int width) {
      this.width = width;
   }   
   
   public void setEdit(boolean edit) {
      this.edit = edit;
   }   
   
   public void setPassword(boolean password) {
      this.password = password;
   }   
   
   public void setOnChange(String onChange) {
      this.onChange = onChange;
   }   
   
   public void setOnReturnPressed(String onReturnPressed) {
      this.onReturnPressed = onReturnPressed;
   }   

   public void setRequired(boolean required) {
      this.required = required;
   }   
   
   public int doEndTag() throws JspException  {
      application = (Application)pageContext.getAttribute("pApplication", PageContext.APPLICATION_SCOPE);
      session = (Session)pageContext.getAttribute("pSession", PageContext.SESSION_SCOPE);
      JspWriter out = pageContext.getOut();
      String typeInput = "text";
      String widthStr = "100%";
      
      if (password) typeInput = "password";
      // Example: width 200 gives width:200px, while the default 0 keeps 100%.
      if (width != 0) widthStr = Integer.toString(width) + "px";
      
      try {
         StringBuffer buffer = new StringBuffer();
         buffer.append("<input  id='" + label + "' name='" + label + "' style='width:" + widthStr + "' class='easyui-textbox'  data-options=\"");
         buffer.append("type:'" + typeInput + "'");
         if (required) {
            buffer.append(",required:true");       
            // The missing-field message is looked up through the application's translate for the
            // current session.
            buffer.append(",missingMessage:'" + application.translate(session, "MISSING_FIELD") + "'");
         }
         if (!edit) buffer.append(",readonly:true");
         // The value is escaped with Tools.stringToHtmlString because it sits in a single-quoted
         // option inside a double-quoted attribute.
         buffer.append(",value:'" + Tools.stringToHtmlString(value) + "'");
         buffer.append("\"");         
         buffer.append(">");
         
         if (edit) {
            buffer.append("<script>");
            // Binding waits for document ready so the EasyUI textbox exists before
            // textbox('textbox') looks up its inner input.
            buffer.append("$(document).ready(function(){");
            // on any key press, mark the form as changed
               buffer.append("\t$('#" + label  +"').textbox('textbox').bind('keydown', function(e){");
               buffer.append("\t\tdirtyFlag=true;");   
               // onReturnPressed is inserted as a statement, for example search(). It runs on key
               // code 13 (Enter), after dirtyFlag has already been set.
               if (!onReturnPressed.isEmpty()) buffer.append("\t\tif (e.keyCode == 13) " + onReturnPressed + ";");
               buffer.append("\t});");
            buffer.append("});");
            buffer.append("</script>");
         }
         
         out.print(buffer.toString());
      } catch (Exception e) { }
      return super.doEndTag();     
   }   
}
