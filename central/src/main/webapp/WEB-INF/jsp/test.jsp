<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Central - Test</title></head>
<body>
<p><a href="fleets">Fleets</a> | <a href="audit">Audit</a> | <a href="test">Test</a></p>
<h1>Test request</h1>
<form method="post" action="${pageContext.request.contextPath}/test">
	<input type="submit" value="Send a test service request to dispatch">
</form>
<p>Sent request: <span id="sentRequestId">${sentRequestId}</span></p>
</body>
</html>
