<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Central - Login</title></head>
<body>
<h1>Login</h1>
<form method="post" action="${pageContext.request.contextPath}/login">
	<p><label>Name <input type="text" name="name"></label></p>
	<p><label>Password <input type="password" name="password"></label></p>
	<p><input type="submit" value="Log in"></p>
</form>
</body>
</html>
