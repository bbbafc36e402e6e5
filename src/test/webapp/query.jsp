<%@ page contentType="application/json; charset=UTF-8" trimDirectiveWhitespaces="true" %><%@ page import="com.lanvinix.dao.Query,com.lanvinix.session.Session" %><%
    // The forms (of=forms) or the audit rows (of=audit) of the partition, filtered and sorted by the
    // request's ff-*, sort and order parameters, as the list pages answer them.
    Session s = (Session) session.getAttribute("pSession");
    String table = "audit".equals(request.getParameter("of")) ? "AUDIT" : "FORMS";
    Query query = new Query(s, "SELECT * FROM " + table + " WHERE PARTITION=" + s.getPartitionIdString());
    query.addHTTPParameters(request);
    request.setAttribute("query", query);
%><jsp:include page="/miscellaneous/display_virtual_query_pager.jsp"/>
