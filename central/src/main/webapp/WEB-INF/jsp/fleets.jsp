<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Central - Fleets</title></head>
<body>
<p><a href="fleets">Fleets</a> | <a href="audit">Audit</a> | <a href="test">Test</a></p>
<h1>Fleets</h1>
<div id="fleets"></div>
<script>
var base = '${pageContext.request.contextPath}';
function load(url) {
	return fetch(base + url, {credentials: 'same-origin'}).then(function (r) { return r.json(); });
}
function table(rows, keys) {
	var html = '<table border="1"><tr>';
	keys.forEach(function (k) { html += '<th>' + k + '</th>'; });
	html += '</tr>';
	rows.forEach(function (row) {
		html += '<tr>';
		keys.forEach(function (k) {
			var td = document.createElement('td');
			td.textContent = row[k] == null ? '' : row[k];
			html += td.outerHTML;
		});
		html += '</tr>';
	});
	return html + '</table>';
}
load('/fleets/data?limit=1000').then(function (fleets) {
	var div = document.getElementById('fleets');
	div.innerHTML = table(fleets.data, ['id', 'prefix', 'name', 'dispatchServerUrl', 'hubAddress', 'hubPort',
		'centerLatitude', 'centerLongitude', 'creditCardSurcharge']);
	fleets.data.forEach(function (fleet) {
		var section = document.createElement('div');
		div.appendChild(section);
		var prefix = encodeURIComponent(fleet.prefix);
		Promise.all([load('/vehicles/data/' + prefix + '?limit=1000'), load('/promo/data/' + prefix + '?limit=1000')])
			.then(function (data) {
				var h = document.createElement('h2');
				h.textContent = fleet.prefix + ' ' + fleet.name;
				section.appendChild(h);
				section.insertAdjacentHTML('beforeend', '<h3>Vehicles</h3>'
					+ table(data[0].data, ['id', 'vehicleNo', 'driverName', 'roamPayUserName'])
					+ '<h3>Promo codes</h3>' + table(data[1].data, ['id', 'code', 'active']));
			});
	});
});
</script>
</body>
</html>
