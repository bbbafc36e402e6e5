<jsp:forward page="templates/window.jsp"/>
