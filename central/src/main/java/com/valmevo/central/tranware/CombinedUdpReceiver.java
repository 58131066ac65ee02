/*
 * Listens on one UDP port for dispatch datagrams and routes each one by its first character. Text
 * starting with '@' becomes a vehicle message in MessageManager. Anything else is treated as an
 * XML service document, optionally preceded by an id tag ending in '|', and is unmarshalled into a
 * ServiceUpdate or ServiceResult for ServiceManager. afterPropertiesSet binds the socket and
 * starts run on its own thread, and close, called from another thread, ends the loop. The socket
 * and closing flag are volatile because these threads share them, and an instance serves one run
 * only.
 */
package com.valmevo.central.tranware;

import com.valmevo.central.model.Message;
import com.valmevo.central.model.ServiceResult;
import com.valmevo.central.model.ServiceUpdate;
import com.valmevo.central.model.Vehicle;
import com.valmevo.central.web.MessageManager;
import com.valmevo.central.web.ServiceManager;

import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Date;

import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.oxm.Unmarshaller;

public class CombinedUdpReceiver implements InitializingBean, Runnable {

    private static final Logger LOG = Logger.getLogger(CombinedUdpReceiver.class);
    private static final int BUFFER_LENGTH = 8*1024;

    private final int port;
    private volatile DatagramSocket socket;
    private volatile boolean closing;
    
    @Autowired
    private MessageManager messageManager;
    @Autowired
    private ServiceManager serviceManager;
    @Autowired
    private Unmarshaller unmarshaller;

	public CombinedUdpReceiver(int port) {
		this.port = port;
        LOG.info("CombinedUdpReceiver listening on port:" + this.port);
	}

    // receive packets and process them until the socket fails or is closed
    public void run() {

        // close sets closing, so a receiver that has been shut down refuses to start again instead
        // of using its closed socket.
        if (closing)
            throw new IllegalStateException("Instances must not be reused");

        try {
    		if (socket == null)
    			socket = new DatagramSocket(port);
        } catch (SocketException e) {
			e.printStackTrace();
			return;
		}

        LOG.info("receiver started on port:"+socket.getLocalPort());
        byte[] buf = new byte[BUFFER_LENGTH];
        DatagramPacket packet;
        String s;
        int len;
        while (true) {
            // The packet length is found by scanning for the first zero byte, so the buffer is
            // cleared before every receive; otherwise bytes left from a longer earlier packet
            // would be read as part of a shorter one.
            Arrays.fill(buf, (byte) 0);
            try {
            	packet = new DatagramPacket(buf, buf.length);
            	socket.receive(packet);
    			len = -1;
    			// len ends at the first zero byte, or at 8192 when there is none; a 6-byte packet
    			// "@V1:hi" leaves len at 6.
    			while (++len < buf.length)
    				if (buf[len] == 0)
    					break;
    			// The sender is recorded as the remote address and port, in the form address:port.
    			String sender = packet.getAddress().getHostAddress()+":"+packet.getPort();
    			s = new String(buf, 0, len);
    			LOG.info(">>> received " + s + "from dispatch: " + len + " bytes");
    			process(sender, s);
    			continue;
            } catch (SocketException e) {
                // After close, the blocked receive fails with this exception as the expected way
                // to stop, so it is printed only when no shutdown is under way; in either case the
                // loop ends.
                if (!closing) 
                	e.printStackTrace();
            } catch (IOException e) {
            	e.printStackTrace();
            } catch (Exception e) {
				// Any other exception, such as one escaping process, is printed and receiving goes
				// on, whereas socket and I/O errors fall through to the break.
				e.printStackTrace();
				continue;
            }
            break;
        }
        socket.close();
        LOG.info("receiver stopped");
    }

    // close for shutdown
    public void close() {
        if (socket != null) {
        	// closing is set before the socket is closed so the receiver thread sees it when its
        	// receive fails; with no socket yet nothing happens.
        	closing = true;
            socket.close();
        }
    }
    
    public void afterPropertiesSet() throws Exception {
        // bind here, so a port that cannot be bound fails the start
        socket = new DatagramSocket(port);
        // The thread starts only after the bind succeeded, and run then finds the socket set and
        // uses it.
        Thread t = new Thread(this);
        t.start();
    }
    
    private void process(String sender, String s) {

        LOG.debug("START --- PROCESSING MESSAGE FROM DISPATCH");
        
    	try {

	        if (s.startsWith("@") ) {
	        	// process tranware message
	        	processMessage(sender, s);
	
	        } else {
	        	if (!s.startsWith("<")) {
	        		// there is an idtag
					int pos;
					// Drops everything through the first '|', so "1F|<x/>" becomes "<x/>"; without
					// a '|' the text passes on unchanged.
					if ((pos = s.indexOf('|')) > -1)
						s = s.substring(pos + 1);
	        	}
	        	// it should now be an xml document
	        	processService(sender, s);
	    	}

    	} catch (Exception e) {

            LOG.error("exception while processing message", e);
            
            // Recovery applies only to '@' text with a colon. It stores the whole raw text,
            // including the @vehicleId: prefix, and an exception from addMessageForVehicle here
            // escapes to run.
            if (s.startsWith("@") && s.indexOf(":") >= 1 ) {
                // try to recover from exception by adding message to vehicle
                int pos = s.indexOf(":");
                String vehid = s.substring(1, pos);
            	Message m = new Message();
	        	m.setSender(sender);
	            m.setMessageTimestamp(new Date()); // now
	            m.setMessageData(s);
	            m.setVehicle(new Vehicle(null, vehid, null));
	            messageManager.addMessageForVehicle(m);
				LOG.debug("STOP --- PROCESSING MESSAGE FROM DISPATCH");
            }
    	}
    }
    
  	private void processMessage(String sender, String s) 
    	throws Exception, StringIndexOutOfBoundsException {

        LOG.debug("START --- PROCESSING MESSAGE FROM DISPATCH (2)");
        // For "@V12:hello" pos is 4, giving vehicle id "V12" and data "hello"; "@:x" gives an
        // empty id. Without a colon the exception below is thrown.
        int pos = s.indexOf(":");
        
        if (pos >= 1 ) {
        	
            String vehid = s.substring(1, pos);
            s = s.substring(pos+1);
            // process message

            LOG.debug("received " + s + " for vehicle " + vehid);
        	Message m = new Message();
            m.setSender(sender);
            m.setMessageTimestamp(new Date()); // now
            m.setMessageData(s);
            m.setVehicle(new Vehicle(null, vehid, null));
            messageManager.addMessageForVehicle(m);
            
	        LOG.debug("END --- PROCESSING MESSAGE FROM DISPATCH (2)");
        }
        else {
        	throw new Exception("unable to process message.  No vehicle id.");
        }
    }

	private void processService(String sender, String s) throws IOException {

		LOG.debug("START --- PROCESSING SERVICE FROM DISPATCH");
		Object o = unmarshaller.unmarshal(new StreamSource(new StringReader(s)));
		
		if (o instanceof ServiceUpdate) {
			ServiceUpdate update = (ServiceUpdate)o;
			// The sender and raw XML are attached before the object is handed to ServiceManager.
			update.setSender(sender);
			update.setData(s);
			LOG.debug("received update for request id '" + update.getRequestId() + "' with disposition " + update.getCode());
			serviceManager.addUpdate(update);
	        LOG.debug("END --- PROCESSING SERVICE FROM DISPATCH");
		} 
		else if (o instanceof ServiceResult) {
			ServiceResult result = (ServiceResult)o;
			result.setSender(sender);
			result.setData(s);
			LOG.debug("received service result for request id '" + result.getRequestId() + "'");
			serviceManager.addResult(result);
	        LOG.debug("END --- PROCESSING SERVICE FROM DISPATCH");
		}
		else {
			// Documents that unmarshal to any other type are only logged.
			LOG.error("unexpected service payload: " + s);
		}
	}
}
