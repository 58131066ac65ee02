/*
 * Exercises the UDP link between the web service and dispatch while the test holds the hub port:
 * what the service sends is read from that socket, and dispatch's answers are sent to the receiver
 * port. Before each test the socket is opened and fleet ABC created under a logged-in session;
 * after it the socket is closed so the port is free again. Covered are plain messages with device
 * polling, service requests that block until their result arrives, and progress reports that are
 * forwarded and logged.
 */
package com.valmevo.central.web;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.valmevo.central.model.ServiceProgress;
import com.valmevo.central.model.ServiceProgressCode;
import com.valmevo.central.model.ServiceRequest;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpSession;

/**
 * Messages and service requests to dispatch and back; the test plays the hub's
 * socket.
 */
public class DispatchLinkTest extends CentralTestSupport {

	/**
	 * Reads saved entities back in a Hibernate session of the test's own.
	 */
	@Autowired
	private SessionFactory sessionFactory;

	private DatagramSocket hub;
	private MockHttpSession session;

	@Before
	public void openHubAndFleet() throws Exception {
		hub = openHub();
		session = login();
		createFleet(session, "ABC", 45.5, -73.6);
	}

	@After
	public void closeHub() {
		hub.close();
	}

	/**
	 * Rows as Hibernate reads them back.
	 */
	private List<?> stored(String hql) {
		// Each call opens its own session and closes it once the list is read, so nothing carries
		// between calls.
		Session s = sessionFactory.openSession();
		try {
			return s.createQuery(hql).list();
		} finally {
			s.close();
		}
	}

	/**
	 * Builds a message from device DEV1 for vehicle ABC123, with id and data put into the XML as
	 * given.
	 */
	private static String message(String id, String data) {
		return "<message><messageId>" + id + "</messageId><messageData>" + data + "</messageData>"
				+ "<vehicle><vehicleNo>ABC123</vehicleNo></vehicle><device><deviceId>DEV1</deviceId></device></message>";
	}

	/**
	 * The timeout parameter lets the poll wait for a message, and the status must be 200; the
	 * timeout=0 poll below instead gets 204 when nothing is queued.
	 */
	private String poll(String recipient) throws Exception {
		return mvc.perform(request(HttpMethod.GET, "/message/" + recipient + "?timeout=5"))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
	}

	@Test
	public void messagesToAndFromDispatch() throws Exception {
		mvc.perform(request(HttpMethod.PUT, "/message").content(message("M1", "HELLO"))).andExpect(status().isOk());
		// The hub gets the data addressed to the vehicle: @ABC123:, the data, then a tilde.
		assertEquals("@ABC123:HELLO~", receive(hub));
		// queryForMap needs exactly one row, so this also checks that the send logged a single
		// message.
		Map<String, Object> log = jdbc.queryForMap("select * from MessageLog");
		assertEquals("M1", log.get("message_id"));
		assertEquals("DEV1", log.get("sender"));
		assertEquals("HELLO", log.get("data"));
		mvc.perform(request(HttpMethod.GET, "/audit/entries?limit=1").session(session))
				.andExpect(jsonPath("$.data[0].type").value("SENT"))
				.andExpect(jsonPath("$.data[0].receiver").value("localhost:" + HUB_PORT));

		// the hub answers the vehicle; its registered device gets it
		sendToCentral(hub, "@ABC123:ANSWER");
		// DEV1 is reached only through M1, which came from DEV1 for ABC123; the poll returns the
		// queued answer.
		String answer = poll("DEV1");
		assertTrue(answer, answer.contains("<messageData>ANSWER</messageData>"));
		assertTrue(answer.contains("<receiver>DEV1</receiver>"));
		// The first poll consumed the answer, so an immediate poll with timeout=0 finds nothing.
		mvc.perform(request(HttpMethod.GET, "/message/DEV1?timeout=0")).andExpect(status().isNoContent());

		mvc.perform(request(HttpMethod.PUT, "/message").content(message("M2", "ECHO ping")));
		// Data starting with ECHO comes back to DEV1 with sender ECHO.
		assertTrue(poll("DEV1").contains("<messageData>ECHO ping</messageData><sender>ECHO</sender>"));

		// The send endpoint queues data even for a recipient no message has named, with sender
		// TEST.
		mvc.perform(request(HttpMethod.GET, "/message/DEV9/send").param("data", "queued"));
		assertTrue(poll("DEV9").contains("<messageData>queued</messageData><sender>TEST</sender>"));
	}

	/**
	 * The hub's side of one service request: it answers with an update and the result.
	 */
	private Future<String> answerRequest() {
		// The hub side runs on its own thread, started before the PUT, because the PUT blocks
		// until a result arrives.
		return Executors.newSingleThreadExecutor().submit(new Callable<String>() {
			public String call() throws Exception {
				String request = receive(hub);
				// The tag is everything up to and including the first pipe, such as 1F| from
				// 1F|<service-request>…, and is put in front of the result.
				String tag = request.substring(0, request.indexOf('|') + 1);
				String id = request.replaceAll(".*<requestId>(.*)</requestId>.*", "$1");
				// The update goes out untagged and before the result; only the result carries the
				// request's tag.
				sendToCentral(hub, "<service-update><requestId>" + id + "</requestId><code>ASSIGNED</code></service-update>");
				sendToCentral(hub, tag + "<service-result><requestId>" + id + "</requestId><code>ACCEPTED</code></service-result>");
				return request;
			}
		});
	}

	private static String serviceRequest(String id) {
		return "<service-request><requestId>" + id + "</requestId><customer><name>Ann</name></customer>"
				+ "<device><deviceId>DEV1</deviceId></device><cabInfo><fleetName>ABC</fleetName></cabInfo>"
				+ "<origin><address>1 Main St</address></origin><destination><address>9 Side St</address></destination>"
				+ "</service-request>";
	}

	@Test
	public void serviceRequestWaitsForItsResult() throws Exception {
		// a result that no request waits for
		sendToCentral(hub, "1F|<service-result><requestId>NOBODY</requestId><code>ACCEPTED</code></service-result>");

		for (String id : new String[] {"R1", "R2"}) {
			Future<String> hubSide = answerRequest();
			mvc.perform(request(HttpMethod.PUT, "/service").content(serviceRequest(id)))
					.andExpect(content().string(containsString(
							"<service-result><requestId>" + id + "</requestId><code>ACCEPTED</code>")));
			String sent = hubSide.get(10, TimeUnit.SECONDS);
			assertTrue(sent, sent.matches("[0-9A-F]+\\|<service-request><requestId>" + id + "</requestId>.*~"));
		}
		// the saved request keeps its own origin and destination
		ServiceRequest saved = (ServiceRequest) stored("from ServiceRequest where requestId = 'R2'").get(0);
		assertEquals("1 Main St", saved.getOrigin().getAddress());
		assertEquals("9 Side St", saved.getDestination().getAddress());
		// The type 1 row holds the request exactly as posted, and R2 has exactly one type 2 row.
		assertEquals(serviceRequest("R2"), jdbc.queryForObject(
				"select data from MessageLog where message_id = 'R2' and type = 1", String.class));
		assertEquals(1, (int) jdbc.queryForObject(
				"select count(*) from MessageLog where message_id = 'R2' and type = 2", Integer.class));
		// a repeated request gets the logged result
		mvc.perform(request(HttpMethod.PUT, "/service").content(serviceRequest("R2")))
				.andExpect(content().string(containsString("<service-result><requestId>R2</requestId>")));

		// two requests wait at once and the hub answers the later one first: each gets its own result
		ExecutorService devices = Executors.newFixedThreadPool(2);
		List<Future<String>> results = new ArrayList<Future<String>>();
		for (final String id : new String[] {"R3", "R4"}) {
			results.add(devices.submit(new Callable<String>() {
				public String call() throws Exception {
					return mvc.perform(request(HttpMethod.PUT, "/service").content(serviceRequest(id)))
							.andReturn().getResponse().getContentAsString();
				}
			}));
		}
		String first = receive(hub), second = receive(hub);
		Thread.sleep(500);
		// Results go out untagged and in reverse order, so each waiting request can be matched
		// only by its requestId.
		for (String sent : new String[] {second, first}) {
			sendToCentral(hub, "<service-result><requestId>" + sent.replaceAll(".*<requestId>(.*)</requestId>.*", "$1")
					+ "</requestId><code>ACCEPTED</code></service-result>");
		}
		assertTrue(results.get(0).get(10, TimeUnit.SECONDS).contains("<requestId>R3</requestId>"));
		assertTrue(results.get(1).get(10, TimeUnit.SECONDS).contains("<requestId>R4</requestId>"));

		// a fare for everyone joins the dispatch's update
		mvc.perform(request(HttpMethod.PUT, "/message").content(message("M3", "EPMT|9|15.00")));
		// After M3, R1's updates hold the hub's ASSIGNED one addressed to DEV1, then an ARRIVED
		// one with fare 15.00.
		String updates = mvc.perform(request(HttpMethod.GET, "/service/R1/updates"))
				.andReturn().getResponse().getContentAsString();
		assertTrue(updates, updates.matches("<service-updates><updates><service-update><requestId>R1</requestId>"
				+ "<code>ASSIGNED</code>.*<receiver>DEV1</receiver>.*</service-update><service-update>"
				+ "<requestId>R1</requestId>.*<code>ARRIVED</code><fare>15.00</fare>.*"));
		// Reading the updates consumes them, so the second read gets an empty list.
		mvc.perform(request(HttpMethod.GET, "/service/R1/updates"))
				.andExpect(content().string("<service-updates><updates/></service-updates>"));
	}

	private static String progress(String id, String code) {
		return "<service-progress><progressId>" + id + "</progressId><device><deviceId>DEV1</deviceId></device>"
				+ "<progressDisposition><code>" + code + "</code><fare>12.50</fare></progressDisposition>"
				+ "<cabInfo><fleetName>ABC</fleetName></cabInfo></service-progress>";
	}

	@Test
	public void serviceProgressIsSentAndLogged() throws Exception {
		// The progress is forwarded to the hub with a tag and pipe in front and a tilde after.
		mvc.perform(request(HttpMethod.PUT, "/service/progress").content(progress("P1", "LOADED")))
				.andExpect(status().isOk());
		assertTrue(receive(hub).endsWith("|" + progress("P1", "LOADED") + "~"));
		// a repeated progress is logged, not sent again
		mvc.perform(request(HttpMethod.PUT, "/service/progress").content(progress("P1", "LOADED")));
		mvc.perform(request(HttpMethod.PUT, "/service/payment").content(progress("P1", "PAYMENT")));
		assertTrue(receive(hub).endsWith("|" + progress("P1", "PAYMENT") + "~"));
		mvc.perform(request(HttpMethod.PUT, "/service/complete").content(progress("P1", "COMPLETE")));
		assertTrue(receive(hub).endsWith("|" + progress("P1", "COMPLETE") + "~"));
		// All four PUTs, the repeat included, add a type 0 row, and the newest row's code is
		// COMPLETE.
		assertEquals(4, (int) jdbc.queryForObject(
				"select count(*) from MessageLog where message_id = 'P1' and type = 0", Integer.class));
		assertEquals("COMPLETE", jdbc.queryForObject(
				"select code from MessageLog where message_id = 'P1' order by id desc limit 1", String.class));
		// each saved progress keeps its own disposition
		List<?> saved = stored("from ServiceProgress where progressId = 'P1' order by id");
		// Ordered by id, rows 2 and 3 are the PAYMENT and COMPLETE ones, each with the code it was
		// sent with.
		assertEquals(ServiceProgressCode.PAYMENT, ((ServiceProgress) saved.get(2)).getProgressDisposition().getCode());
		assertEquals(ServiceProgressCode.COMPLETE, ((ServiceProgress) saved.get(3)).getProgressDisposition().getCode());
	}
}
