<jsp:forward page="../templates/report.jsp"/>
