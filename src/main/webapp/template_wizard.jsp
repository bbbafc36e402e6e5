<jsp:forward page="templates/wizard.jsp"/>
