<jsp:include page="miscellaneous/file_upload.jsp"/>
