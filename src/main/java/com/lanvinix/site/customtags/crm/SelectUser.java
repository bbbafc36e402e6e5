/*
 * Renders a user picker as an EasyUI combobox. While editing, it fetches its options remotely from
 * the user autocomplete service. When value refers to an existing user, the list is seeded with
 * that user's long name. The container calls the attribute setters first; doEndTag then reads the
 * shared application and session objects from page scopes, builds all markup in one buffer and
 * prints it. The optional view button reads the combobox's value at click time and hands it to
 * editUser.
 */
package com.lanvinix.site.customtags.crm;

import com.lanvinix.crm.User.User;
import com.lanvinix.session.Application;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * label is used as the element id and name, and as the suffix of the per-widget JavaScript flag
 * and hidden field, so each instance on a page needs its own label.
 */
public class SelectUser extends TagSupport  {
   
   private String label = "";
   private int value = 0;
   private int department = 0;
   private boolean edit = true;
   private String onChange = "";
   private boolean view = true;
   private boolean required = false;  
   private int panelHeight = 100;
   
   private Application application;
   private Session session;
   
   public SelectUser() {
   }
   
   public void setLabel(String label) {
      this.label = label;
   }
   
   public void setValue(int value) {
      this.value = value;
      
   }
   
   public void setDepartment(int department) {
      this.department = department;
   }
   
   public void setEdit(boolean edit) {
      this.edit = edit;
   }   
   
   public void setOnChange(String onChange) {
      this.onChange = onChange;
   }   
   
   public void setView(boolean view) {
      this.view = view;
   }    

   public void setRequired(boolean required) {
      this.required = required;
   }   
   
   public void setPanelHeight(int panelHeight) {
      this.panelHeight = panelHeight;
   }   
   
   public int doEndTag() throws JspException  {
      application = (Application)pageContext.getAttribute("pApplication", PageContext.APPLICATION_SCOPE );
      session = (Session)pageContext.getAttribute("pSession", PageContext.SESSION_SCOPE );
      JspWriter out = pageContext.getOut();
      // Built outside the try block, so anything it throws is not caught below. isNew() decides
      // whether a seed entry and the first remote load happen.
      User user = new User(session, value);
      
      try {
         StringBuffer buffer = new StringBuffer();
         buffer.append("<table class='custom-tag-autowidth'><tr><td>");
         buffer.append("<input class=\"easyui-combobox\" id=\"" + label + "\" name=\"" + label + "\" style=\"width:250px\" ");
         buffer.append(" data-options=\"");
         buffer.append("valueField: 'id'");
         buffer.append(",textField: 'text'");
         // Adds one selected entry so an existing user's name shows without a server round trip.
         // The name goes through Tools.stringToHtmlString because it sits inside a quoted
         // attribute. When isNew() is true, no entry is added.
         if (!user.isNew()) buffer.append(",data: [{text: '" + Tools.stringToHtmlString(user.getLongName()) + "',id: '" + Integer.toString(value) + "',selected:true}]");
         buffer.append(",panelHeight:'" + Integer.toString(panelHeight) + "'");
         if (edit) {
            if (required) {
               buffer.append(",required:true");
               buffer.append(",missingMessage:'" + application.translate(session, "MISSING_FIELD") + "'");  
            }
            // The onSelect handler is always written in edit mode. It calls the page's onChange
            // function only after this.var<label> has been set by the first onBeforeLoad.
            buffer.append(",onSelect:  function(a){");
            if (!onChange.isEmpty()) buffer.append("if (this.var" + label + ") " + onChange + "(a);");
            buffer.append("\t\t}");
            // On the first load this sets the flag and returns user.isNew(). For an existing user
            // that is false, which cancels the initial remote query so the seeded entry stays
            // selected. A new user loads at once. Every later load returns true.
            if (!onChange.isEmpty()) buffer.append(",onBeforeLoad:function(param){if (this.var" + label + "==null){this.var" + label + "='ff';return " + user.isNew() + ";}else{return true;}}");
            buffer.append(",url:'ftrack?action=UserController&service=AUTOCOMPLETE&echo=false'");
            buffer.append(",mode: 'remote'");
         } else {
            // A read-only box has no url, so it shows only the seeded entry, or nothing for value
            // 0.
            buffer.append(",readonly:true");
            buffer.append(",hasDownArrow:false");
         }
         buffer.append("\">");
         buffer.append("</td>");
         
         if (view) {
            buffer.append("<td width='18'>");
            buffer.append("<div class='pushbutton'><a href='javascript:editUser($(\"#" + label + "\").combobox(\"getValue\"))'><img src='icons/viewelement-s.gif' border='0' width='18' height='18' align='absmiddle'></a></div>");
            buffer.append("</td>");
         }
         buffer.append("</tr></table>");
         buffer.append("<input type='hidden' name='autocomplete" + label + "' id='autocomplete" + label + "' value='69'>");
         
         out.print(buffer);
      } catch (Exception e) { }
      
      // Returns TagSupport's result, so the rest of the page is still evaluated.
      return super.doEndTag();
   }
}
