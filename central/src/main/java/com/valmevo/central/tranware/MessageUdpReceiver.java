/*
 * Listens on one UDP port and stores the text of every datagram as a Message for a single fixed
 * recipient in MessageManager, with no sender or vehicle. afterPropertiesSet binds the port and
 * starts run on a new thread. close, called from another thread, sets the shared volatile closing
 * flag and closes the socket to end the loop. An instance runs once only.
 */
package com.valmevo.central.tranware;

import com.valmevo.central.model.Message;
import com.valmevo.central.web.MessageManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Date;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

public class MessageUdpReceiver implements InitializingBean, Runnable {

    private static final Logger LOG = Logger.getLogger(MessageUdpReceiver.class);
    private static final int BUFFER_LENGTH = 8*1024;

    private final int port;
    private volatile DatagramSocket socket;
    private volatile boolean closing;
    
    @Autowired
    private MessageManager manager;

	public MessageUdpReceiver(int port) {
		this.port = port;
	}

    // receive packets and process them until the socket fails or is closed
    public void run() {
        if (closing)
            throw new IllegalStateException("Instances must not be reused");
        try {
    		if (socket == null)
    			socket = new DatagramSocket(port);
        } catch (SocketException e) {
			e.printStackTrace();
			return;
		}
        LOG.info("receiver started");
    	while (true) {
            // A fresh buffer is used for each packet, and its text length is the index of the
            // first zero byte, or 8192 if there is none, so a 5-byte packet "hello" yields len 5.
            byte[] buf = new byte[BUFFER_LENGTH];
            Arrays.fill(buf, (byte) 0);
            try {
            	DatagramPacket pkt = new DatagramPacket(buf, buf.length);
            	socket.receive(pkt);
    			int len = -1;
    			while (++len < buf.length)
    				if (buf[len] == 0)
    					break;
    			LOG.info("received " + len + " bytes");
    			String s = new String(buf, 0, len);
    			process(s);
    			continue;
            } catch (SocketException e) {
                // Once close has been called, the failing receive is expected and is not printed.
                // Any socket or I/O error ends the loop, while failures in process are caught
                // there and never stop it.
                if (!closing) 
                	e.printStackTrace();
            } catch (IOException e) {
            	e.printStackTrace();
            }
            break;
        }
        socket.close();
        LOG.info("receiver stopped");
    }

    // close for shutdown
    public void close() {
        if (socket != null) {
        	closing = true;
            socket.close();
        }
    }
    
    public void afterPropertiesSet() throws Exception {
        // bind here, so a port that cannot be bound fails the start
        socket = new DatagramSocket(port);
        Thread t = new Thread(this);
        t.start();
    }
    
    private void process(String s) {
    	// Every message goes to this constant recipient, whatever the packet holds.
    	final String RECIPIENT = "353994030205360";
        LOG.debug("received " + s + " for recipient " + RECIPIENT);
        try {
        	Message m = new Message();
            m.setMessageTimestamp(new Date());
            m.setMessageData(s);
            manager.addMessage(RECIPIENT, m);
        } catch (Exception e) {
            // Errors from MessageManager are logged and that packet is dropped.
            LOG.error("exception while processing message", e);
        }
    }

}
