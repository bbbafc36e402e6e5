<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><% String service = "LIST"; %><%@ include file="list.jspf" %>
