/*
 * Gives each web test a MockMvc built from the application's own context, a JdbcTemplate on its
 * data source, and helpers that log in, create fleets and exchange datagrams on two ports read
 * from system properties. Before every test the listed tables are emptied, so each test starts
 * with no fleets, vehicles, promo codes, service areas or logged messages.
 */
package com.valmevo.central.web;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The web service as its container starts it: the real Spring XML against the tests' MariaDB
 * database, with dispatch on the UDP port dispatch.port and the receiver on receiver.port.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextConfiguration("file:src/main/webapp/WEB-INF/central-servlet.xml")
public abstract class CentralTestSupport {

	/**
	 * Integer.getInteger returns null when the property is missing, and unboxing that into int
	 * throws while the class initializes, so both properties must be set.
	 */
	protected static final int HUB_PORT = Integer.getInteger("dispatch.port");
	protected static final int RECEIVER_PORT = Integer.getInteger("receiver.port");

	@Autowired
	private WebApplicationContext context;
	@Autowired
	private DataSource dataSource;

	protected MockMvc mvc;
	protected JdbcTemplate jdbc;

	@Before
	public void setUpCentral() {
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
		jdbc = new JdbcTemplate(dataSource);
		// fleet_gps and Vehicle hold fleet ids, so they are emptied before Fleet.
		for (String table : new String[] {"fleet_gps", "Vehicle", "PromoCode", "Fleet", "MessageLog"}) {
			jdbc.update("delete from " + table);
		}
	}

	/**
	 * A request as the container hands it on: the dispatcher is mapped to "/", so the whole path is
	 * the servlet path.
	 */
	protected static MockHttpServletRequestBuilder request(HttpMethod method, String url) {
		// Splitting at the question mark drops the query, so /fleets/data?start=1&limit=1 gets the
		// servlet path /fleets/data.
		return MockMvcRequestBuilders.request(method, url).servletPath(url.split("\\?")[0]);
	}

	/**
	 * Posts the admin name and password on a fresh session and requires the redirect to the fleet
	 * list; the returned session carries the login into later requests.
	 */
	protected MockHttpSession login() throws Exception {
		MockHttpSession session = new MockHttpSession();
		mvc.perform(request(HttpMethod.POST, "/login").session(session)
				.param("name", "admin").param("password", "DEFAULT_ADMIN_PASSWORD"))
				.andExpect(redirectedUrl("/fleets"));
		return session;
	}

	/**
	 * Creates a fleet through /fleets/data whose hub is the tests' dispatch port, and returns its id.
	 */
	protected int createFleet(MockHttpSession session, String prefix, double lat, double lon) throws Exception {
		mvc.perform(request(HttpMethod.POST, "/fleets/data").session(session).content("{\"prefix\":\"" + prefix
				+ "\",\"name\":\"" + prefix + " Cabs\",\"addressLine1\":\"1 Main St\",\"addressLine2\":\"\","
				+ "\"addressLine3\":\"\",\"dispatchServerUrl\":\"http://dispatch/" + prefix + "\","
				+ "\"hubAddress\":\"localhost\",\"hubPort\":" + HUB_PORT + ",\"paymentProcessor\":\"none\","
				+ "\"monerisStoreId\":\"\",\"monerisApiToken\":\"\",\"redFinUserName\":\"user" + prefix + "\","
				+ "\"redFinPassword\":\"pass\",\"centerLatitude\":\"" + lat + "\",\"centerLongitude\":\"" + lon
				+ "\",\"creditCardSurcharge\":\"1.25\"}"));
		// The id is read back by prefix because the POST's response is not parsed; a prefix
		// created twice makes queryForObject fail on two rows.
		return jdbc.queryForObject("select id from Fleet where prefix = ?", Integer.class, prefix);
	}

	protected static String receive(DatagramSocket hub) throws Exception {
		// A datagram longer than 8192 bytes is cut to that length.
		byte[] buf = new byte[8192];
		DatagramPacket packet = new DatagramPacket(buf, buf.length);
		hub.receive(packet);
		// Only packet.getLength() bytes are decoded, so leftover buffer bytes never reach the
		// string.
		return new String(buf, 0, packet.getLength(), "UTF-8");
	}

	/**
	 * Sends a datagram to the central's receiver, as dispatch does.
	 */
	protected static void sendToCentral(DatagramSocket hub, String s) throws Exception {
		byte[] data = s.getBytes("UTF-8");
		hub.send(new DatagramPacket(data, data.length, InetAddress.getByName("localhost"), RECEIVER_PORT));
	}

	protected static DatagramSocket openHub() throws Exception {
		DatagramSocket hub = new DatagramSocket(HUB_PORT);
		// The ten-second timeout makes receive throw SocketTimeoutException instead of blocking
		// forever when nothing arrives.
		hub.setSoTimeout(10000);
		return hub;
	}
}
