/*
 * Renders a multi-line text area as plain HTML rather than an EasyUI widget, inside a one-cell
 * table with inline styling. The opening textarea element is built up in a string. Depending on
 * edit, it gets either readonly or the change and Enter handlers. The value is then written as
 * element content after passing through escapeText. rows accepts either a String or an int
 * attribute.
 */
package com.lanvinix.site.customtags.crm;

import com.lanvinix.session.Session;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class TextArea extends TagSupport  {
   private String label = "";
   private String value = "";
   /**
    * Kept as a String so both setters can share it. It is copied into the rows attribute without
    * checking.
    */
   private String rows = "3";
   private boolean edit = true;
   private String onChange = "";
   private String onReturnPressed = "";
   private int width = 0;
   private Session session;
   
   public void setLabel(String label) {
      this.label = label;
   }
   
   public void setValue(String value) {
      this.value = value;
   }
   
   public void setRows(String rows) {
      this.rows = rows;
   }
   
   public void setRows(int rows) {
      this.rows = Integer.toString(rows) ;
   }
   
   public void setEdit(boolean edit) {
      this.edit = edit;
   }   
   
   public void setOnChange(String onChange) {
      this.onChange = onChange;
   }   
   
   public void setOnReturnPressed(String onReturnPressed) {
      this.onReturnPressed = onReturnPressed;
   }   
   
   public void setWidth(int width) {
      this.width = width;      
   } 
   
   public int doEndTag() throws JspException  {
      
      session = (Session)pageContext.getAttribute("pSession", PageContext.SESSION_SCOPE );
      JspWriter out = pageContext.getOut();
      
      try {
         String style;
         style = "width:98%;";
         // The default is 98%, and any positive width becomes pixels. Both forms end without a
         // semicolon because the style text below starts with one. Example: width 300 gives
         // style='width:300px;font-family...'.
         if (width>0) style = "width:" + Integer.toString(width) + "px";
         String TextArea = "<table class='custom-tag'><tr><td><textarea id='" + label +"' name='" + label + "'  ";
         
         if (!edit) TextArea += " readonly ";
         TextArea += " style='"+ style +";font-family: Tahoma !important;font-size:12px;white-space: pre-wrap;border: 1px solid #D3D3D3;background-color: #fff;-moz-border-radius: 5px 5px 5px 5px;-webkit-border-radius: 5px 5px 5px 5px;border-radius: 5px 5px 5px 5px;' ";
         TextArea += " rows='" + rows + "' ";
         
         if (edit)
         {
            // Whitespace-only handlers are skipped because of the trim. The handler code is placed
            // inside a single-quoted attribute.
            if (onChange.trim().length()!=0) TextArea += " onChange='javascript:" + onChange +"' ";
            // On Enter, the handler runs inside the if block. Other keys do nothing here.
            if (onReturnPressed.trim().length()!=0) TextArea += " onKeyDown='javascript:if (event.keyCode==13){" + onReturnPressed +"};'";
         }
         
         // The value is element content, so escapeText handles only &, < and >, and leaves quotes
         // unchanged.
         out.print(TextArea + ">" + escapeText(value) + "</textarea></td></tr></table>");
         
      }
      catch (Exception e)
      {
      }
      
      return super.doEndTag();   
   }  
   
   /**
    * Returns an empty string for null. Otherwise it makes one pass into a builder presized to the
    * input length. Example: a<b & c becomes a&lt;b &amp; c.
    */
   private static String escapeText(String text) {
      if (text == null) return "";
      StringBuilder sb = new StringBuilder(text.length());
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }
}
