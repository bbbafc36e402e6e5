<jsp:forward page="emptywindow.jsp"/>
