<jsp:forward page="templates/emptywindow.jsp"/>
