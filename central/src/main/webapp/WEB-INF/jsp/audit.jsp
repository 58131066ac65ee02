<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Central - Audit</title></head>
<body>
<p><a href="fleets">Fleets</a> | <a href="audit">Audit</a> | <a href="test">Test</a></p>
<h1>Audit</h1>
<table border="1" id="entries">
	<tr><th>timestamp</th><th>type</th><th>sender</th><th>receiver</th><th>tag</th><th>id</th><th>data</th></tr>
</table>
<script>
fetch('${pageContext.request.contextPath}/audit/entries?limit=100', {credentials: 'same-origin'})
	.then(function (r) { return r.json(); })
	.then(function (entries) {
		var table = document.getElementById('entries');
		entries.data.forEach(function (entry) {
			var row = table.insertRow();
			['timestamp', 'type', 'sender', 'receiver', 'tag', 'id'].forEach(function (k) {
				row.insertCell().textContent = entry[k] == null ? '' : entry[k];
			});
			// data comes HTML-escaped
			row.insertCell().innerHTML = entry.data == null ? '' : entry.data;
		});
	});
</script>
</body>
</html>
