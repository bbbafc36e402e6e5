/*
 * Answers GET_XREFS with the values of one cross-reference type as JSON items for a combo box or a
 * tree. It takes the type's list from the session, builds the items through children, which
 * recurses for a tree, and may put an empty choice first. Any other service returns [].
 */
package com.lanvinix.site.beans.web;

import com.lanvinix.crm.XRef.XRef;
import com.lanvinix.crm.XRef.XRefs;
import com.lanvinix.session.Session;
import com.lanvinix.site.beans.html.HTMLTools;
import com.lanvinix.site.http.RequestHandler;
import com.lanvinix.util.Tools;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * The cross references of the partition, for the SelectXRef tag.
 */
public class XRefController implements RequestHandler {

    private Session session;

    @Override
    public String handleRequest(PageContext pageContext, HttpServletRequest request) throws Exception {
        this.session = (Session) pageContext.getAttribute("pSession", PageContext.SESSION_SCOPE);
        String service = Tools.chkNull(request.getParameter("service"));
        String json = "[]";
        if (service.equalsIgnoreCase("GET_XREFS")) {
            // The values of one type as [{id,text[,selected]}], the one whose id is value selected,
            // in a tree (children) when asked; an empty choice first unless one is required.
            XRefs xrefs = this.session.getXRefs(Tools.stringToInt(request.getParameter("type")));
            int value = Tools.stringToInt(request.getParameter("value"));
            boolean svalue1 = Tools.stringToBoolean(request.getParameter("svalue1"));
            boolean tree = Tools.stringToBoolean(request.getParameter("tree"));
            // For a tree the empty choice is asked for directly; for a flat list it appears unless
            // required is true, so with neither tree nor required given, the list starts with an
            // empty item.
            boolean empty = tree ? Tools.stringToBoolean(request.getParameter("empty")) : !Tools.stringToBoolean(request.getParameter("required"));
            // -1 lists every value flat; 0 starts the tree at the values whose parent id is 0.
            String items = children(xrefs, tree ? 0 : -1, value, svalue1);
            if (empty) {
                // The empty item is selected when value is 0, and a comma follows it only when
                // there are other items, so a type with no values gives
                // [{"id":0,"text":"","selected":true}].
                items = "{\"id\":0,\"text\":\"\"" + (value == 0 ? ",\"selected\":true" : "") + "}" + (items.isEmpty() ? "" : "," + items);
            }
            json = "[" + items + "]";
        }
        return HTMLTools.jsonResponse(request, json);
    }

    /**
     * The JSON items of those whose parent is parentId (all when it is -1), each with its own
     * children when listing a tree.
     */
    private String children(XRefs xrefs, int parentId, int value, boolean svalue1) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < xrefs.getCount(); i++) {
            XRef xref = xrefs.getItem(i);
            // With -1 nothing is skipped.
            if (parentId >= 0 && xref.getParentId() != parentId) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            // The text is escaped for JSON, whether it is the value's svalue1 or its toString.
            sb.append("{\"id\":" + xref.getId() + ",\"text\":\""
                    + Tools.stringToJSONString(svalue1 ? xref.getSValue1() : xref.toString()) + "\"");
            // The check runs at every depth, so a selected child deep inside a tree is marked too.
            if (xref.getId() == value) {
                sb.append(",\"selected\":true");
            }
            if (parentId >= 0) {
                // Each level scans the whole list again, so n values cost about n times n checks.
                String children = children(xrefs, xref.getId(), value, svalue1);
                // Leaves get no children key at all.
                if (!children.isEmpty()) {
                    sb.append(",\"children\":[" + children + "]");
                }
            }
            sb.append("}");
        }
        return sb.toString();
    }
}
