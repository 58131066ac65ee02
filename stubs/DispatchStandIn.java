/*
 * Stand-in for the taxi dispatch hub (a server that commands other machines, so it is not rebuilt).
 * It prints each datagram it receives and answers the central over UDP:
 *   "@VEH:text~"            -> "@VEH:text" (the vehicle message back)
 *   "ID|<service-request>~" -> "ID|<service-result>" with the request's id and code ACCEPTED,
 *                              then "ID|<service-update>" for the same id (code ASSIGNED)
 * Anything else (service progress, payment, complete) is only printed.
 *
 * Run: java stubs/DispatchStandIn.java <listen-port> <central-host>:<central-receiver-port>
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DispatchStandIn {

	private static final Pattern REQUEST_ID = Pattern.compile("<requestId>([^<]*)</requestId>");

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		String[] central = args[1].split(":");
		InetAddress centralHost = InetAddress.getByName(central[0]);
		int centralPort = Integer.parseInt(central[1]);
		try (DatagramSocket socket = new DatagramSocket(port)) {
			System.out.println("dispatch stand-in listening on " + port + ", answering " + args[1]);
			byte[] buf = new byte[8 * 1024];
			while (true) {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);
				String s = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
				System.out.println("received from " + packet.getSocketAddress() + ": " + s);
				if (s.endsWith("~")) {
					s = s.substring(0, s.length() - 1);
				}
				for (String answer : answer(s)) {
					byte[] out = answer.getBytes(StandardCharsets.UTF_8);
					socket.send(new DatagramPacket(out, out.length, centralHost, centralPort));
					System.out.println("sent: " + answer);
				}
			}
		}
	}

	private static String[] answer(String s) {
		if (s.startsWith("@")) {
			return new String[] {s};
		}
		int bar = s.indexOf('|');
		String tag = bar > -1 ? s.substring(0, bar + 1) : "";
		String xml = s.substring(tag.length()).trim();
		Matcher m = REQUEST_ID.matcher(xml);
		if (!xml.startsWith("<service-request") || !m.find()) {
			return new String[0];
		}
		String id = m.group(1);
		return new String[] {
				tag + "<service-result><requestId>" + id + "</requestId><code>ACCEPTED</code></service-result>",
				tag + "<service-update><requestId>" + id + "</requestId><code>ASSIGNED</code></service-update>"};
	}
}
