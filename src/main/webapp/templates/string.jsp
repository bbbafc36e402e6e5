<%@ page contentType="text/html; charset=UTF-8" %><script src="js/ftrack.js"></script>
<%= request.getAttribute("data") %>