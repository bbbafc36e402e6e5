/*
 * Renders a JSP tag that writes an EasyUI combogrid for picking one business partner, an optional
 * view button and a hidden marker input. The container calls the attribute setters to fill the
 * fields, then calls doEndTag. doEndTag reads the application and session objects from their
 * scopes and loads the partner for the current value. It then builds the whole markup and
 * data-options string in one buffer and prints it. In edit mode the grid queries the
 * BusinessPartnerController autocomplete service with the type, parent and role flags; otherwise
 * it is read-only with no drop-down arrow.
 */
package com.lanvinix.site.customtags.crm;

import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.session.Application;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class SelectBusinessPartner extends TagSupport {
    private Application application;
    private Session session;
    private String label = "";
    private int value = 0;
    /**
     * Partner kind sent as the type parameter of the autocomplete URL; it stays 0 unless
     * setOrganization or setPerson is called with true.
     */
    private int type = 0;
    private int panelHeight = 300;
    private int panelWidth=300;
    private boolean edit = true;
    /**
     * Role filters that are appended to the autocomplete query string in doEndTag.
     */
    private boolean customer = false;
    private boolean supplier = false;
    private boolean vessel = false;
    private boolean port = false;
    private boolean manufacturer = false;
    private boolean commissionist = false;
    private boolean consignee = false;
    private boolean payer = false;
    private String onChange = "";
    /**
     * Id of a parent partner; 0 selects the six-column layout with a code column, while any other
     * value drops the code column, and it is always passed as parent in the URL.
     */
    private int parentBusinessPartner = 0;
    private boolean view = true;
    private boolean required = false;
    
    public SelectBusinessPartner() {
    }

    public void setLabel(String label) {
        this.label = label;
    }
    
    public void setValue(int value) {
        this.value = value;
    }
    
    /**
     * String overload so a page can pass the id as text; Tools.stringToInt turns it into the int
     * used everywhere else.
     */
    public void setValue(String value) {
        this.value = Tools.stringToInt(value);
    }
    
    public void setPanelHeight(int panelHeight) {
        this.panelHeight = panelHeight;
    }

    public void setPanelWidth(int panelWidth) {
        this.panelWidth = panelWidth;
    }
    
    /**
     * Only a true argument changes type, so false leaves the earlier kind in place; if both this
     * and setPerson get true, whichever runs last decides.
     */
    public void setOrganization(boolean organization) {
        if (organization) type=BusinessPartner.ORGANIZATION;
    }
    
    public void setPerson(boolean person) {
        if (person) type=BusinessPartner.PERSON;
    }
    
    public void setEdit(boolean edit) {
        this.edit = edit;
    }
    
    public void setCustomer(boolean customer) {
        this.customer = customer;
    }
    
    public void setSupplier(boolean supplier) {
        this.supplier = supplier;
    }
    
    public void setManufacturer(boolean manufacturer) {
        this.manufacturer = manufacturer;
    }
    
    public void setVessel(boolean vessel) {
        this.vessel = vessel;
    }
    
    public void setPort(boolean port) {
        this.port = port;
    }
    
    public void setCommissionist(boolean commissionist) {
        this.commissionist = commissionist;
    }
    
    public void setConsignee(boolean consignee) {
        this.consignee = consignee;
    }
    
    public void setPayer(boolean payer) {
        this.payer = payer;
    }

    public void setOnChange(String onChange) {
        this.onChange = onChange;
    }

    public void setParentBusinessPartner(int parentBusinessPartner) {
        this.parentBusinessPartner = parentBusinessPartner;
    }

    public void setView(boolean view) {
        this.view = view;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    
    @Override
    public int doEndTag() throws JspException {
        // Both objects are looked up on every call: application supplies the translated titles and
        // messages, and session is needed to load the partner.
        application = (Application) pageContext.getAttribute("pApplication", PageContext.APPLICATION_SCOPE);
        session = (Session) pageContext.getAttribute("pSession", PageContext.SESSION_SCOPE);
        // The partner is loaded even when value is 0, but its name and code are only written when
        // value is above 0.
        BusinessPartner bp=new BusinessPartner(session, value);

        JspWriter out=pageContext.getOut();
        try { 
            StringBuffer s = new StringBuffer();
            s.append("<table class='custom-tag-autowidth'><tr><td>");
            // label is both id and name of the input, and the generated JavaScript finds the grid
            // again through the selector "#" + label.
            s.append("<input class=\"easyui-combogrid\" id=\"" + label + "\" name=\"" + label + "\" style=\"width:250px\" ");
            s.append("data-options=\"");
            s.append("fitColumns:false");
            if (required) {
                s.append(",required:true");
                // The missing-field message is added whenever required is set, independent of edit
                // mode.
                s.append(",missingMessage:\'"+application.translate(session,"MISSING_FIELD")+"\'");
            }
            s.append(",panelWidth: "+Integer.toString(panelWidth));
            s.append(",panelHeight: "+Integer.toString(panelHeight));
            s.append(",idField:\'id\'");
            s.append(",textField:\'name\'");
            // A positive value seeds the grid with one preselected row, so the current partner
            // shows without a server round trip; for value 42 this writes id '42' and value:'42'
            // with the escaped long name and code.
            if (value>0) {
                 s.append(",data: [{name: '"+Tools.stringToHtmlString(bp.getLongName())+"',id: '"+Integer.toString(value)+"',code: '"+Tools.stringToHtmlString(bp.getCode())+"',selected:true}]");
                 s.append(",value:'"+value+"'");
            }
            s.append(",columns: [[");
            s.append("{field:'id',width:1,fixed:true,hidden:true,title:'Id#'},");
            if (parentBusinessPartner == 0) {
                // Column titles are translated per session and escaped with stringToJSONString
                // before being placed inside single quotes.
                s.append("{field:'code',title:'"+ Tools.stringToJSONString(application.translate(session, "CODE")) +"',width:80},");
                s.append("{field:'name',title:'"+ Tools.stringToJSONString(application.translate(session,"NAME")) +"',width:250},");
                s.append("{field:'government_id_number',title:'"+ Tools.stringToJSONString(application.translate(session,"government_id_number")) +"',width:80},");
                s.append("{field:'mobile',title:'"+ Tools.stringToJSONString(application.translate(session, "MOBILE")) +"',width:100},");
                s.append("{field:'phone',title:'"+ Tools.stringToJSONString(application.translate(session, "PHONE")) +"',width:100},");
                s.append("{field:'mail',title:'"+ Tools.stringToJSONString(application.translate(session, "EMAIL")) +"',width:100},");
            } else {
                s.append("{field:'name',title:'"+ Tools.stringToJSONString(application.translate(session,"NAME")) +"',width:250},");
                s.append("{field:'government_id_number',title:'"+ Tools.stringToJSONString(application.translate(session,"government_id_number")) +"',width:80},");
                s.append("{field:'mobile',title:'"+ Tools.stringToJSONString(application.translate(session, "MOBILE")) +"',width:100},");
                s.append("{field:'phone',title:'"+ Tools.stringToJSONString(application.translate(session, "PHONE")) +"',width:100},");
                s.append("{field:'mail',title:'"+ Tools.stringToJSONString(application.translate(session, "EMAIL")) +"',width:100}");
            }
            s.append("]]");
            // customer is always sent, and each other role only when true; with customer false and
            // supplier true the result is "&customer=false&supplier=true".
            String addressQuery="&customer="+Boolean.toString(customer);
            if (supplier) addressQuery=addressQuery+"&supplier="+Boolean.toString(supplier);
            if (manufacturer) addressQuery=addressQuery+"&manufacturer="+Boolean.toString(manufacturer);
            if (vessel) addressQuery=addressQuery+"&vessel="+Boolean.toString(vessel);
            if (port) addressQuery=addressQuery+"&port="+Boolean.toString(port);
            if (commissionist) addressQuery=addressQuery+"&commissionist="+Boolean.toString(commissionist);
            if (consignee) addressQuery=addressQuery+"&consignee="+Boolean.toString(consignee);
            if (payer) addressQuery=addressQuery+"&payer="+Boolean.toString(payer);
            if (edit) {
                // The autocomplete request carries type, parent and the role filters built above.
                s.append(",url:\'ftrack?action=BusinessPartnerController&service=AUTOCOMPLETE&echo=false&type="+Integer.toString(type)+"&parent="+Integer.toString(parentBusinessPartner)+addressQuery+"\'");
                s.append(",onSelect:  function(row){");
                // Selecting a row sets the page-level dirtyFlag and then, if an onChange function
                // name was given, calls it with the grid's current value.
                s.append(" \t    \t\t\t\t\t\t  dirtyFlag=true;");
                if (!onChange.isEmpty()) s.append(" \t  "+onChange+"($(\'#"+label+"\').combogrid(\'getValue\'));");
                s.append("\t\t\t\t\t\t\t   }");
                s.append(",mode: 'remote'");
                // When the panel closes with no selected row, the value is cleared, so typed text
                // that matched nothing does not stay in the field.
                s.append(",onHidePanel:function(){if ($(this).combogrid('grid').datagrid('getSelected') ==null) $(this).combogrid('setValue',{}); }");
                if (value != 0) {
                    // With a preset value, the first load request is cancelled and a marker
                    // property named var + label is set on the element, so the seeded row is kept
                    // at page load; later loads are allowed.
                    s.append(",onBeforeLoad:function(param){if (this.var"+label+"==null){this.var"+label+"=\'ff\';return false;}else{return true;}}");
                }
            } else {
                // Without edit there is no URL, so the grid only ever shows the seeded row.
                s.append(",readonly:true");
                s.append(",hasDownArrow:false");
            }
            s.append("\">");
            s.append("</td>");
            // The view button passes the grid's current value to the page's editBusinessPartner
            // function.
            if (view) {
                s.append("<td width='18'>");
                s.append("<div class='pushbutton'><a href='javascript:editBusinessPartner($(\"#"+label+"\").combogrid(\"getValue\"))'><img src='icons/viewelement-s.gif' border='0' width='18' height='18' align='absmiddle'></a></div>");
                s.append("</td>");
            }
            s.append("</tr></table>");

            // Hidden marker field for the autocomplete combogrid
            s.append("<input type='hidden' name='autocomplete"+label+"' id='autocomplete"+label+"' value='69'>");
            // The buffer is printed in a single call; if building or printing throws, the catch
            // below absorbs it and nothing from this tag is written.
            out.print(s);
            }
        catch (Exception e) { }        
        // TagSupport's doEndTag returns EVAL_PAGE, so the rest of the page is processed.
        return super.doEndTag();      
    }    
    
}
