/*
 * Frames text for UDP and sends each frame as one datagram, either to the default host and port
 * given to the constructor or to the hub of the fleet selected by a prefix. Plain strings get a
 * new hexadecimal sequence id and '|' in front and '~' at the end. Message objects are framed as
 * @vehicleNo:data~ and keep whatever id their data already carries. Fleet destinations are looked
 * up once through FleetService and cached per prefix, with the default stored under the null key.
 */
package com.valmevo.central.tranware;

import com.valmevo.central.impl.hibernate.FleetService;
import com.valmevo.central.model.Fleet;
import com.valmevo.central.model.FleetUtil;
import com.valmevo.central.model.Message;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class UdpSender {

	private static final Logger LOG = Logger.getLogger(UdpSender.class);

	/**
	 * HashMap accepts a null key, so the default destination sits under null and a lookup with a
	 * null prefix returns it.
	 */
	private static final String DEFAULT = null;
	
	@Autowired
	private FleetService fleetService;
	
	private final Map<String, Destination> destinations = new HashMap<String, Destination>();
	private final Destination defaultDestination;
	private int seq;
	
	public UdpSender(String host, int port) throws UnknownHostException {
		defaultDestination = new Destination(host, port);
		destinations.put(DEFAULT, defaultDestination);
		LOG.debug("sending to " + defaultDestination + " by default");
	}

	public String getReceiver() {
		return defaultDestination.toString();
	}

	public String getReceiver(Message m) {
		// This may query FleetService and cache the fleet's destination, and it throws when the
		// prefix has no usable fleet.
		String prefix = FleetUtil.getPrefix(m.getVehicleNo());
		Destination dest = getDestination(prefix);
		return dest.toString();
	}

	public void send(String s) {
		String id = getNextIdAsHex();
		// When the id is 3, the frame is "3|" + s + "~".
		s = id + "|" + s;
		s += "~";
		send(s.getBytes(), defaultDestination.getAddress(), defaultDestination.getPort());
        LOG.debug("SENDING: \'" + s + "\' with ID " + id + " to "
				+ defaultDestination.getAddress() + ":" + defaultDestination.getPort());
        LOG.debug("UDPSender.send(data) >>> sent " + s.length()
				+ " bytes with ID " + id + " to "
				+ defaultDestination.getAddress() + ":" + defaultDestination.getPort());
	}

	public void send(String s, String prefix) {
		String id = getNextIdAsHex();
		s = id + "|" + s;
		s += "~";
		Destination dest = getDestination(prefix);
		send(s.getBytes(), dest.getAddress(), dest.getPort());
		LOG.debug("SENDING: \'" + s + "\' with ID " + id + " to "
				+ dest.getAddress() + ":" + dest.getPort());
		LOG.debug("UDPSender.send(data) >>> sent " + s.length()
				+ " bytes with ID " + id + " to "
				+ dest.getAddress() + ":" + dest.getPort());
	}

	public void send(Message message) {
		String prefix = FleetUtil.getPrefix(message.getVehicleNo());
		Destination dest = getDestination(prefix);
		String s = message.getMessageData();
		// add the @VEHID: for hub message type
		String id = StringUtils.substringBefore(s, "|");
		// Vehicle V7 with data "A|hi" is sent as "@V7:A|hi~".
		s = '@' + message.getVehicleNo() + ':' + s;
		s += "~";
		send(s.getBytes(), dest.getAddress(), dest.getPort());
		LOG.debug("SENDING: \'" + s + "\' with ID " + id + " to "
				+ dest.getAddress() + ":" + dest.getPort());
        LOG.debug("UDPSender.send(message) >>> sent " + s.length()
				+ " bytes with ID " + id + " to " + dest 
				+ " at " + dest.getAddress() + ":" + dest.getPort());
	}
	
	private void send(byte[] s, InetAddress address, int port) {
		LOG.debug("START UDP SEND ---");
        LOG.debug("UDPSender.send(byte[]) >>> sent " + s.length
				+ " bytes to " + address + ":" + port);
        DatagramPacket pkt = new DatagramPacket(s, s.length, address, port);
        try {
        	// A new unbound socket is opened per datagram and closed in the finally block; send
        	// errors are logged and not passed to the caller.
        	DatagramSocket socket = new DatagramSocket();
        	try {
        		socket.send(pkt);
        	} finally {
        		socket.close();
                LOG.debug("END UDP SEND ---");
        	}
        } catch (Exception e) {
            LOG.error("exception while sending data", e);
            LOG.debug("END UDP SEND ---");
        }

	}

	public synchronized String getNextIdAsHex() {
		// Ids count up from 1 in uppercase hex, so 10 gives "A" and 255 gives "FF". Past
		// Integer.MAX_VALUE the counter turns negative and the id becomes eight digits, such as
		// "80000000".
		return Integer.toHexString(++seq).toUpperCase();
	}

	/**
	 * Synchronized because the HashMap is shared by all sending threads, which also makes
	 * concurrent first lookups of one prefix load the fleet once.
	 */
	private synchronized Destination getDestination(String prefix) {
		Destination result = destinations.get(prefix);
		if (null != result)
			return result;
		else
			return initDestinationForFleet(prefix);
		
	}

	private Destination initDestinationForFleet(String prefix) {
		
		final Fleet fleet = fleetService.getFleetWithPrefix(prefix);

		if (null == fleet) {
			LOG.warn("Unable to locate a fleet with prefix: \'" + prefix + "\'");
			// Failures are not cached, so the next send with this prefix queries FleetService
			// again.
			throw new IllegalStateException("Unable to locate a fleet with prefix: " + prefix);
		}

		String address = fleet.getHubAddress();
		int port = fleet.getHubPort();
		// Blank addresses are rejected, and so are ports below 1024.
		if (StringUtils.isBlank(address) || port < 1024) {
			LOG.error("Fleet {prefix:'" + prefix + "', name:'" + fleet.getName() +
					"'} is configured with a bad HubAddress: '" + address + ":" + port + "'");
			throw new IllegalStateException("Fleet {prefix:'" + prefix + "', name:'" + fleet.getName() +
					"'} is configured with a bad HubAddress: '" + address + ":" + port + "'");
		}

		Destination result = new Destination(address, port);
		destinations.put(prefix, result);
		return result;
	}
	
	private static class Destination {
		private final InetAddress address;
		private final int port;
		private final String description;
		
		public Destination(String host, int port) {
			if (host == null)
				throw new NullPointerException();
			try {
				// The host is resolved once here. An unresolvable host surfaces as
				// IllegalArgumentException, both from the UdpSender constructor and from a fleet
				// lookup.
				this.address = InetAddress.getByName(host);
				this.port = port;
				this.description = host + ':' + port;
			} catch (UnknownHostException e) {
				throw new IllegalArgumentException();
			}
		}
		
		public InetAddress getAddress() {
			return address;
		}

		public int getPort() {
			return port;
		}

		@Override
		public String toString() {
			return description;
		}
	}
}
