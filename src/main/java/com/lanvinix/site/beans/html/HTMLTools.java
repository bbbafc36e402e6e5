/*
 * Static helpers that handlers use to produce their result. Most store text in the request
 * attribute data and return the JSP path that writes it, and the script helpers wrap one call in a
 * script block through proxy and drawString. getEASYUIQueryHeaders works differently: it borrows a
 * session connection, reads only the query's column metadata and returns a JSON header string.
 */
package com.lanvinix.site.beans.html;

import com.lanvinix.dao.Query;
import com.lanvinix.session.Application;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the handlers. Each one hands what it is given to the view that writes it, as the
 * request attribute "data", and returns that view.
 */
public class HTMLTools {

    /**
     * An int parameter of the request, 0 when absent.
     */
    public static int getHiddenValue(HttpServletRequest request, String name) {
        return Tools.stringToInt(request.getParameter(name));
    }

    /**
     * The columns of the query's rows, as a JSON array of {"field":column,"title":translated
     * column name} that a page builds its table's header from; "[]" when the query fails.
     */
    public static String getEASYUIQueryHeaders(Application application, Session session, Query query) {
        // Starting with the opening bracket lets setLength(1) drop every column already appended
        // if a later step fails.
        StringBuffer headers = new StringBuffer("[");
        Connection connection = session.getConnection("HTMLTools.getEASYUIQueryHeaders");
        PreparedStatement ps = null;
        try {
            ps = query.getPreparedStatement(connection);
            // The statement is not executed here; the column labels come from its metadata.
            ResultSetMetaData meta = ps.getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                String field = meta.getColumnLabel(i);
                // Columns after the first get a leading comma, e.g. columns ID and NAME give
                // [{"field":"ID","title":...},{"field":"NAME","title":...}], each title being the
                // translation of the upper-cased label.
                headers.append((i > 1 ? "," : "") + "{\"field\":\"" + Tools.stringToJSONString(field) + "\",\"title\":\""
                        + Tools.stringToJSONString(application.translate(session, field.toUpperCase())) + "\"}");
            }
        } catch (Exception e) {
            session.errorLog(e);
            headers.setLength(1);
        } finally {
            // Runs on success and failure alike, handing back the connection and statement under
            // the same caller name used to borrow the connection.
            session.returnConnection("HTMLTools.getEASYUIQueryHeaders", connection, ps, null);
        }
        return headers.append("]").toString();
    }

    /**
     * Writes the HTML (usually a script) as the whole page.
     */
    public static String drawString(HttpServletRequest request, String html) {
        request.setAttribute("data", html);
        return "templates/string.jsp";
    }

    /**
     * Writes the JSON text as the whole answer.
     */
    public static String jsonResponse(HttpServletRequest request, String json) {
        request.setAttribute("data", json);
        return "templates/json_object.jsp";
    }

    /**
     * Runs a script in the frame that made the request.
     */
    public static String proxy(HttpServletRequest request, String script) {
        // The closing semicolon is added here, so callers pass the script without one.
        return drawString(request, "<script>\n" + script + ";\n</script>\n");
    }

    public static String closeWindow(HttpServletRequest request, String window) {
        return proxy(request, "window.top.closeWindow('" + window + "')");
    }

    /**
     * Refreshes the window named refresh (the desktop's contents when "") and closes the one
     * named close.
     */
    public static String refreshParentAndCloseWindow(HttpServletRequest request, String close, String refresh) {
        // Both calls go through window.top, so they reach the desktop's functions from any nested
        // frame; the refresh is issued before the close.
        return proxy(request, "window.top.refreshWindow('" + refresh + "');\nwindow.top.closeWindow('" + close + "')");
    }

    public static String redirecTo(HttpServletRequest request, String url) {
        return proxy(request, "location.href='" + url + "'");
    }

    public static String refreshParentAndRedirecTo(HttpServletRequest request, String url) {
        return proxy(request, "window.top.refreshWindow('');\nlocation.href='" + url + "'");
    }

    public static String showMessageAndCloseWindow(HttpServletRequest request, String title, String message, String window) {
        // Title and message are HTML-escaped and joined by an escaped \n, so the alert shows them
        // on two lines before the window is closed.
        return proxy(request, "alert('" + Tools.stringToHtmlString(title) + "\\n" + Tools.stringToHtmlString(message)
                + "');\nwindow.top.closeWindow('" + window + "')");
    }
}
