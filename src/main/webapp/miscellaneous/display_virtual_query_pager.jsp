<%@ page contentType="application/json; charset=UTF-8" trimDirectiveWhitespaces="true" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.dao.Query,java.sql.*" %><%
    // One page of the rows of the request's query, as {"total":n,"rows":[{column:value,...}]}:
    // page (from 1) and rows (its size, 50 by default) choose it.
    Query query = (Query) request.getAttribute("query");
    int rows = Tools.stringToInt(request.getParameter("rows")) > 0 ? Tools.stringToInt(request.getParameter("rows")) : 50;
    int first = (Math.max(Tools.stringToInt(request.getParameter("page")), 1) - 1) * rows;
    StringBuffer json = new StringBuffer("{\"total\":" + query.getRecordsCount() + ",\"rows\":[");
    PreparedStatement ps = query.getScrollablePreparedStatement(s.getConnection("display_virtual_query_pager"));
    try {
        ResultSet rs = ps.executeQuery();
        ResultSetMetaData meta = rs.getMetaData();
        boolean more = first == 0 ? rs.next() : rs.absolute(first + 1);
        for (int row = 0; more && row < rows; row++, more = rs.next()) {
            json.append(row > 0 ? ",{" : "{");
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                Object value = rs.getObject(i);
                json.append((i > 1 ? "," : "") + "\"" + meta.getColumnLabel(i) + "\":");
                if (value instanceof Number || value instanceof Boolean) {
                    json.append(value);
                } else {
                    json.append(value == null ? "\"\"" : "\"" + Tools.stringToJSONString(value.toString()) + "\"");
                }
            }
            json.append("}");
        }
        rs.close();
    } finally {
        s.returnConnection("display_virtual_query_pager", ps);
    }
%><%= json.append("]}") %>
