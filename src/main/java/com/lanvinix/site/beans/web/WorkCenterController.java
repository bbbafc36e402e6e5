/*
 * Answers the work center look-up with {"total":n,"rows":[...]}, filtered by partition and by
 * prefix and capped at the partition's autocomplete limit. The query, the row formatting and the
 * connection's return all happen in autocomplete; any service other than AUTOCOMPLETE gets an
 * empty result of the same shape.
 */
package com.lanvinix.site.beans.web;

import com.lanvinix.crm.ProductionOrder.WorkCenter;
import com.lanvinix.session.Session;
import com.lanvinix.site.beans.html.HTMLTools;
import com.lanvinix.site.http.RequestHandler;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * The work centers of the partition, for the SelectWorkCenter tag.
 */
public class WorkCenterController implements RequestHandler {

    @Override
    public String handleRequest(PageContext pageContext, HttpServletRequest request) throws Exception {
        Session session = (Session) pageContext.getAttribute("pSession", PageContext.SESSION_SCOPE);
        // Same shape as the autocomplete answer, so the caller always gets total and rows.
        String data = "{\"total\":0,\"rows\":[]}";
        if (Tools.chkNull(request.getParameter("service")).equalsIgnoreCase("AUTOCOMPLETE")) {
            data = autocomplete(session, Tools.chkNull(request.getParameter("q")));
        }
        return HTMLTools.jsonResponse(request, data);
    }

    /**
     * The work centers whose code or name starts with the text (any, when it is shorter than two
     * characters), as {"total":n,"rows":[{id,code,name,fullName}]}.
     */
    private String autocomplete(Session session, String text) {
        StringBuffer buffer = new StringBuffer();
        int count = 0;
        PreparedStatement ps = null;
        try {
            // E.g. q=M lists every work center up to the limit, while q=MA lists only those whose
            // code or name starts with MA.
            boolean filter = text.length() > 1;
            // The prefix condition and its two placeholders are added only when filtering; ILIKE
            // is PostgreSQL's case-insensitive LIKE.
            ps = session.getConnection("WorkCenterController.autocomplete").prepareStatement("SELECT * FROM WORK_CENTERS WHERE PARTITION=?"
                    + (filter ? " AND (WCE_CODE ILIKE ? OR WCE_NAME ILIKE ?)" : "") + " ORDER BY WCE_NAME LIMIT ?");
            ps.setInt(1, session.getPartitionId());
            if (filter) {
                // Appending % turns the text into a prefix match on both code and name.
                ps.setString(2, text + "%");
                ps.setString(3, text + "%");
            }
            // The limit is placeholder 4 after the two filter values, and 2 without them.
            ps.setInt(filter ? 4 : 2, session.getParameters().getMaxAutocompleteRecords());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                WorkCenter workCenter = new WorkCenter();
                workCenter.loadRecord(rs);
                // count++ > 0 puts a comma before every row but the first and leaves count equal
                // to the number of rows written, which becomes total.
                buffer.append(count++ > 0 ? "," : "").append("{\"id\":\"" + workCenter.getId() + "\",\"code\":\""
                        + Tools.stringToJSONString(workCenter.getCode()) + "\",\"name\":\"" + Tools.stringToJSONString(workCenter.getName())
                        + "\",\"fullName\":\"" + Tools.stringToJSONString(workCenter.toString()) + "\"}");
            }
            rs.close();
        } catch (Exception e) {
            // On failure the rows written so far are still returned, with total matching them.
            session.errorLog(e);
        } finally {
            // Returns the connection taken above, whether or not the query worked.
            session.returnConnection("WorkCenterController.autocomplete", ps);
        }
        return "{\"total\":" + count + ",\"rows\":[" + buffer + "]}";
    }
}
