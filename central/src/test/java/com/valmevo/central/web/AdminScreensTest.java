/*
 * Drives the admin screens through MockMvc against the real application context and checks both
 * the responses and the rows left in the database. Each test logs in through the inherited helper
 * and reuses that session so the protected paths answer, and fleets are made through the same JSON
 * endpoint the screens use. Covered are the login flow, the paged fleet list with update and
 * delete, vehicles and promo codes addressed by fleet prefix, the audit list, and the test page
 * that sends a service request to a UDP socket opened on the hub port.
 */
package com.valmevo.central.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.net.DatagramSocket;

import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpSession;

/**
 * The admin screens and their JSON data.
 */
public class AdminScreensTest extends CentralTestSupport {

	@Test
	public void logsIn() throws Exception {
		mvc.perform(request(HttpMethod.GET, "/login")).andExpect(view().name("login"));
		// Without a session the fleets page redirects to the login screen instead of rendering.
		mvc.perform(request(HttpMethod.GET, "/fleets")).andExpect(redirectedUrl("/login"));
		mvc.perform(request(HttpMethod.POST, "/login").param("name", "admin").param("password", "wrong"))
				.andExpect(redirectedUrl("/login"));
		// the session from before the login goes on under a new id
		MockHttpSession session = new MockHttpSession();
		String visitorId = session.getId();
		mvc.perform(request(HttpMethod.POST, "/login").session(session)
				.param("name", "admin").param("password", "DEFAULT_ADMIN_PASSWORD"))
				.andExpect(redirectedUrl("/fleets"));
		// The session object is the same one, so its id changing proves the login gave it a new
		// id.
		assertNotEquals(visitorId, session.getId());
		mvc.perform(request(HttpMethod.GET, "/fleets").session(session)).andExpect(view().name("fleets"));

		// a disabled login is refused even with its password
		jdbc.update("delete from Login where name = 'off'");
		// The row goes straight through JDBC, with md5 computed in the database and status 1, and
		// the login below must still refuse it.
		jdbc.update("insert into Login (name, password, status) values ('off', md5('pw'), 1)");
		mvc.perform(request(HttpMethod.POST, "/login").param("name", "off").param("password", "pw"))
				.andExpect(redirectedUrl("/login"));
	}

	@Test
	public void fleetsData() throws Exception {
		MockHttpSession session = login();
		createFleet(session, "CCC", 45.5, -73.6);
		// Three fleets are made out of alphabetical order; only BBB's id is kept for the update
		// and delete below.
		int id = createFleet(session, "BBB", 45.5, -73.6);
		createFleet(session, "AAA", 45.5, -73.6);
		// With CCC, BBB and AAA, offset 1 is BBB whether the list follows creation or prefix
		// order; total counts the returned page, 1, not the three rows.
		mvc.perform(request(HttpMethod.GET, "/fleets/data?start=1&limit=1").session(session))
				.andExpect(jsonPath("$.success").value("true"))
				.andExpect(jsonPath("$.total").value(1))
				.andExpect(jsonPath("$.data[0].prefix").value("BBB"))
				.andExpect(jsonPath("$.data[0].centerLongitude").value(-73.6))
				.andExpect(jsonPath("$.data[0].creditCardSurcharge").value("1.25"));

		// The PUT sends the whole fleet with empty strings for unused fields; the response echoes
		// the stored fleet and the JDBC query below confirms the row changed.
		mvc.perform(request(HttpMethod.PUT, "/fleets/data/" + id).session(session).content("{\"id\":" + id
				+ ",\"prefix\":\"BBB\",\"name\":\"Renamed\",\"addressLine1\":\"\",\"addressLine2\":\"\","
				+ "\"addressLine3\":\"\",\"dispatchServerUrl\":\"\",\"hubAddress\":\"localhost\",\"hubPort\":"
				+ HUB_PORT + ",\"paymentProcessor\":\"\",\"monerisStoreId\":\"\",\"monerisApiToken\":\"\","
				+ "\"redFinUserName\":\"\",\"redFinPassword\":\"\",\"centerLatitude\":\"45\","
				+ "\"centerLongitude\":\"-73\",\"creditCardSurcharge\":\"\"}"))
				.andExpect(jsonPath("$.data[0].name").value("Renamed"));
		assertEquals("Renamed", jdbc.queryForObject("select name from Fleet where id = ?", String.class, id));

		// After the delete the response lists nothing, while the other two fleets stay in the
		// table.
		mvc.perform(request(HttpMethod.DELETE, "/fleets/data/" + id).session(session))
				.andExpect(jsonPath("$.total").value(0));
		assertEquals(2, (int) jdbc.queryForObject("select count(*) from Fleet", Integer.class));
	}

	@Test
	public void vehiclesOfAFleet() throws Exception {
		MockHttpSession session = login();
		createFleet(session, "ABC", 45.5, -73.6);
		String vehicle = "\"fleetName\":\"ABC\",\"vehicleNo\":\"ABC123\",\"roamPayUserName\":\"ru\","
				+ "\"roamPayPassword\":\"rp\",\"roamPayActivationCode\":\"ac\"";
		mvc.perform(request(HttpMethod.POST, "/vehicles/data/ABC").session(session)
				.content("{" + vehicle + ",\"driverName\":\"Bob\"}"))
				.andExpect(jsonPath("$.data[0].vehicleNo").value("ABC123"));
		// The generated id is read back from the table, since the POST response is checked only
		// for the vehicle number.
		int id = jdbc.queryForObject("select id from Vehicle where vehicleNo = 'ABC123'", Integer.class);

		mvc.perform(request(HttpMethod.GET, "/vehicles/data/ABC").session(session))
				.andExpect(jsonPath("$.data[0].id").value(id))
				.andExpect(jsonPath("$.data[0].driverName").value("Bob"));
		mvc.perform(request(HttpMethod.PUT, "/vehicles/data/ABC/" + id).session(session)
				.content("{\"id\":" + id + "," + vehicle + ",\"driverName\":\"Ann\"}"))
				.andExpect(jsonPath("$.data[0].driverName").value("Ann"));
		mvc.perform(request(HttpMethod.DELETE, "/vehicles/data/ABC/" + id).session(session))
				.andExpect(jsonPath("$.total").value(0));
		mvc.perform(request(HttpMethod.GET, "/vehicles/data/ABC").session(session))
				.andExpect(jsonPath("$.total").value(0));
	}

	@Test
	public void promoCodesOfAFleet() throws Exception {
		MockHttpSession session = login();
		createFleet(session, "ABC", 45.5, -73.6);
		createFleet(session, "XYZ", 45.5, -73.6);
		// A code posted under ABC is tied to that fleet, and its JSON shows the fleet's name, ABC
		// Cabs, as createFleet named it.
		mvc.perform(request(HttpMethod.POST, "/promo/data/ABC").session(session)
				.content("{\"code\":\"SPRING\",\"active\":\"true\"}"))
				.andExpect(jsonPath("$.data[0].fleetName").value("ABC Cabs"));
		int id = jdbc.queryForObject("select id from PromoCode where code = 'SPRING'", Integer.class);

		mvc.perform(request(HttpMethod.GET, "/promo/data/ABC").session(session))
				.andExpect(jsonPath("$.data[0].code").value("SPRING"));
		mvc.perform(request(HttpMethod.GET, "/promo/data/XYZ").session(session))
				.andExpect(jsonPath("$.total").value(0));
		mvc.perform(request(HttpMethod.PUT, "/promo/data/ABC/" + id).session(session)
				.content("{\"id\":" + id + ",\"code\":\"SUMMER\",\"active\":\"false\"}"))
				.andExpect(jsonPath("$.data[0].code").value("SUMMER"));
		// MockMvc passes an unhandled controller exception out wrapped, so the cause is checked to
		// be IllegalStateException when the path names a fleet the code does not belong to.
		try {
			// the code is not XYZ's
			mvc.perform(request(HttpMethod.DELETE, "/promo/data/XYZ/" + id).session(session));
			fail("deleted another fleet's promo code");
		} catch (Exception e) {
			assertTrue(e.getCause() instanceof IllegalStateException);
		}
		mvc.perform(request(HttpMethod.DELETE, "/promo/data/ABC/" + id).session(session))
				.andExpect(jsonPath("$.total").value(0));
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from PromoCode", Integer.class));
	}

	@Test
	public void auditShowsTheLastEvents() throws Exception {
		MockHttpSession session = login();
		// Sent without a session, the queued message still lands in the log that the audit list
		// reads.
		mvc.perform(request(HttpMethod.GET, "/message/AUDITED/send").param("data", "a<b"));
		mvc.perform(request(HttpMethod.GET, "/audit").session(session)).andExpect(view().name("audit"));
		// The entry at offset 0 is the queued one for AUDITED, and its data comes back
		// HTML-escaped: a<b as a&lt;b.
		mvc.perform(request(HttpMethod.GET, "/audit/entries?start=0&limit=1").session(session))
				.andExpect(jsonPath("$.data.length()").value(1))
				.andExpect(jsonPath("$.data[0].type").value("QUEUED"))
				.andExpect(jsonPath("$.data[0].receiver").value("AUDITED"))
				.andExpect(jsonPath("$.data[0].data").value("a&lt;b"));
	}

	@Test
	public void testRequestGoesToDispatch() throws Exception {
		MockHttpSession session = login();
		mvc.perform(request(HttpMethod.GET, "/test").session(session)).andExpect(view().name("test"));
		// The socket is bound before the POST so the datagram sent to the hub port is there to
		// receive.
		DatagramSocket hub = openHub();
		try {
			String id = (String) mvc.perform(request(HttpMethod.POST, "/test").session(session))
					.andExpect(view().name("test"))
					.andExpect(model().attributeExists("sentRequestId"))
					.andReturn().getModelAndView().getModel().get("sentRequestId");
			String sent = receive(hub);
			// The datagram must be a hex tag, a pipe, the service-request XML and a closing tilde.
			assertTrue(sent, sent.matches("[0-9A-F]+\\|<service-request>.*~"));
			assertTrue(sent.contains("<requestId>" + id + "</requestId>"));
			assertTrue(sent.contains("<text>Please ring doorbell.</text>"));
		} finally {
			hub.close();
		}
	}
}
