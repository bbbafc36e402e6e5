<%@ page contentType="application/json; charset=UTF-8" trimDirectiveWhitespaces="true" %><%@ include file="init.jspf" %><%@ include file="page.jspf" %>
