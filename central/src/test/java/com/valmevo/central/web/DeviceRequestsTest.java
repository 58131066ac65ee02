/*
 * Calls the endpoints a device uses without logging in: vehicle configuration by vehicle number,
 * the dispatch locator that picks a fleet for a point, and the device positions. Setup data is
 * made through the logged-in admin JSON endpoints or written straight with JDBC, and each fleet's
 * rideCount column is read back to see which fleet the locator counted.
 */
package com.valmevo.central.web;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpSession;

/**
 * What a device asks for without a login.
 */
public class DeviceRequestsTest extends CentralTestSupport {

	/**
	 * The locator's answer when no fleet is chosen: each element present but empty, and no
	 * fleet-name element.
	 */
	private static final String EMPTY_DATA = "<data><fleet-code></fleet-code><redfin-user></redfin-user>"
			+ "<redfin-pass></redfin-pass><surcharge></surcharge><dispatch-url></dispatch-url></data>";

	@Test
	public void vehicleConfiguration() throws Exception {
		MockHttpSession session = login();
		createFleet(session, "ABC", 45.5, -73.6);
		mvc.perform(request(HttpMethod.POST, "/vehicles/data/ABC").session(session)
				.content("{\"fleetName\":\"ABC\",\"vehicleNo\":\"ABC123\",\"driverName\":\"Bob\","
						+ "\"roamPayUserName\":\"roam\",\"roamPayPassword\":\"secret\",\"roamPayActivationCode\":\"A1\"}"));

		// The configuration joins the vehicle's roamPay user name with its fleet's name and
		// surcharge.
		mvc.perform(request(HttpMethod.GET, "/config/ABC123"))
				.andExpect(content().string(containsString(
						"<parameter><name>fleetName</name><value>ABC Cabs</value></parameter>")))
				.andExpect(content().string(containsString(
						"<parameter><name>ROAMpayUsername</name><value>roam</value></parameter>")))
				.andExpect(content().string(containsString(
						"<parameter><name>creditCardSurcharge</name><value>1.25</value></parameter>")));
		// An unknown vehicle still gets a configuration document, only without fleet parameters.
		mvc.perform(request(HttpMethod.GET, "/config/ZZZ9"))
				.andExpect(content().string(containsString("<configuration>")))
				.andExpect(content().string(not(containsString("fleetName"))));
	}

	private void serviceArea(int fleet, double south, double west, double north, double east) {
		// The first corner is repeated at the end to close the rectangle: south-west, north-west,
		// north-east, south-east and back.
		double[][] corners = {{south, west}, {north, west}, {north, east}, {south, east}, {south, west}};
		for (double[] corner : corners) {
			jdbc.update("insert into fleet_gps (fleet_id, lat, lon) values (?, ?, ?)", fleet, corner[0], corner[1]);
		}
	}

	private String locate(String lat, String lon, String promo) throws Exception {
		return mvc.perform(request(HttpMethod.GET, "/dispatch/locator")
				.param("lat", lat).param("lon", lon).param("promo_code", promo))
				.andReturn().getResponse().getContentAsString();
	}

	private int rides(String prefix) {
		return jdbc.queryForObject("select rideCount from Fleet where prefix = ?", Integer.class, prefix);
	}

	@Test
	public void dispatchLocatorChoosesTheFleet() throws Exception {
		MockHttpSession session = login();
		int aaa = createFleet(session, "AAA", 45.5, -73.6);
		int bbb = createFleet(session, "BBB", 45.5, -73.6);
		int ccc = createFleet(session, "CCC", 45.5, -73.6);
		// AAA and BBB cover the same square around 45.5,-73.6; CCC's square lies north-east, from
		// 46.2 to 46.5 and -73.0 to -72.6.
		serviceArea(aaa, 45.0, -74.0, 46.0, -73.0);
		serviceArea(bbb, 45.0, -74.0, 46.0, -73.0);
		serviceArea(ccc, 46.2, -73.0, 46.5, -72.6);
		jdbc.update("update Fleet set rideCount = 5 where id = ?", aaa);
		jdbc.update("update Fleet set rideCount = 2 where id = ?", bbb);
		mvc.perform(request(HttpMethod.POST, "/promo/data/AAA").session(session)
				.content("{\"code\":\"AAAPROMO\",\"active\":\"true\"}"));

		// two fleets serve the point: the lower ride count wins and goes up by one
		assertEquals("<data><fleet-code>BBB</fleet-code><fleet-name>BBB Cabs</fleet-name>"
				+ "<redfin-user>userBBB</redfin-user><redfin-pass>pass</redfin-pass><surcharge>1.25</surcharge>"
				+ "<dispatch-url>http://dispatch/BBB</dispatch-url></data>", locate("45.5", "-73.6", ""));
		// BBB started at 2 rides, below AAA's 5, so it is chosen and now counts 3.
		assertEquals(3, rides("BBB"));

		// the promo code's fleet wins over the ride count
		String promo = locate("45.5", "-73.6", "AAAPROMO");
		assertEquals("AAA", promo.replaceAll(".*<fleet-code>(.*)</fleet-code>.*", "$1"));
		// AAA wins despite its 5 rides and goes to 6, so a promo match is counted too.
		assertEquals(6, rides("AAA"));
		// an unknown promo code falls back to the ride count
		assertEquals("BBB", locate("45.5", "-73.6", "NOPE").replaceAll(".*<fleet-code>(.*)</fleet-code>.*", "$1"));

		// only CCC's polygon holds this point
		assertEquals("CCC", locate("46.3", "-72.8", "").replaceAll(".*<fleet-code>(.*)</fleet-code>.*", "$1"));
		// CCC had no rideCount set; after this one call it holds 1.
		assertEquals(1, rides("CCC"));

		// near the fleets but inside no polygon, far from every fleet, no latitude
		assertEquals(EMPTY_DATA, locate("45.9", "-72.5", ""));
		assertEquals(EMPTY_DATA, locate("10.0", "10.0", ""));
		assertEquals(EMPTY_DATA, locate("", "-73.6", ""));
		// BBB went from 3 to 4 only through the NOPE fallback; the three empty answers counted no
		// fleet.
		assertEquals(4, rides("BBB"));
	}

	@Test
	public void devicePositions() throws Exception {
		// Setup clears no device positions, so they are emptied here first.
		mvc.perform(request(HttpMethod.DELETE, "/devices"));
		mvc.perform(request(HttpMethod.PUT, "/devices/D1/position").content(
				"<device-position><device-name>Phone 1</device-name><latitude>45.5</latitude>"
						+ "<longitude>-73.6</longitude></device-position>"))
				.andExpect(content().string(containsString("<deviceName>Phone 1</deviceName><deviceId>D1</deviceId>"
						+ "<latitude>45.5</latitude><longitude>-73.6</longitude>")));
		// an update keeps the name
		mvc.perform(request(HttpMethod.PUT, "/devices/D1/position").content(
				"<device-position><latitude>45.6</latitude><longitude>-73.7</longitude></device-position>"));
		mvc.perform(request(HttpMethod.PUT, "/devices/D2/position").content(
				"<device-position><device-name>Phone 2</device-name><latitude>1</latitude>"
						+ "<longitude>2</longitude></device-position>"));

		// D1's second PUT carried no device-name, yet the name stays Phone 1 while the coordinates
		// are the new ones.
		mvc.perform(request(HttpMethod.GET, "/devices/D1/position"))
				.andExpect(content().string(containsString("<deviceName>Phone 1</deviceName><deviceId>D1</deviceId>"
						+ "<latitude>45.6</latitude><longitude>-73.7</longitude>")));
		mvc.perform(request(HttpMethod.GET, "/positions"))
				.andExpect(content().string(containsString("<deviceId>D1</deviceId>")))
				.andExpect(content().string(containsString("<deviceId>D2</deviceId>")));

		mvc.perform(request(HttpMethod.DELETE, "/devices/D1")).andExpect(content().string("DELETED"));
		// A second delete of the same id finds nothing and answers 404.
		mvc.perform(request(HttpMethod.DELETE, "/devices/D1")).andExpect(status().isNotFound());
		// Deleting all answers ALL DELETED with only D2 left, and the list then holds no deviceId.
		mvc.perform(request(HttpMethod.DELETE, "/devices")).andExpect(content().string("ALL DELETED"));
		mvc.perform(request(HttpMethod.GET, "/positions"))
				.andExpect(content().string(not(containsString("<deviceId>"))));
	}
}
