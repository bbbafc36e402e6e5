<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><% String service = "LIST_USER_PROJECT_TASKS"; %><%@ include file="list.jspf" %>
