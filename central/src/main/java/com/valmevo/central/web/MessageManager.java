package com.valmevo.central.web;

import com.valmevo.central.model.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class MessageManager {

	@Autowired
	private AuditManager audit;

	private static final Logger LOG = Logger.getLogger(MessageManager.class);

	private static final long SIXTY_SECONDS = 60000L;

	//recipients and queues are concurrent in order to minimize synchronization
	//current recipient for a given vehicle
	private ConcurrentHashMap<String, String> recipients = new ConcurrentHashMap<String, String>();
	//message queue for each recipient
	private ConcurrentHashMap<String, LinkedBlockingQueue<Message>> queues = new ConcurrentHashMap<String, LinkedBlockingQueue<Message>>();

	/**
	 * Register vehicle number with given recipient
	 * @param vehicle Vehicle number
	 * @param recipient Recipient id
	 */
	public void registerVehicle(String vehicle, String recipient) {
		//check if recipient has changed
		String current = recipients.get(vehicle);
		if (current == null || !current.equals(recipient)) {
			LOG.debug("registering vehicle "+vehicle+" to recipient "+recipient);
			//update recipient
			recipients.put(vehicle, recipient);
		}
	}

	/**
	 * Add message for a vehicle to its registered recipient
	 * @param message
	 */
	public void addMessageForVehicle(Message message) {
		String vehicleNo = message.getVehicleNo();
		if (vehicleNo == null)
			throw new IllegalArgumentException("Message must identify a vehicle");
		String recipient = recipients.get(vehicleNo);
		LOG.debug("vehicle "+vehicleNo+" is registered to recipient "+recipient);
		if (recipient != null) {
			//set receiver for audit
			message.setReceiver(recipient);
			addMessage(recipient, message);
		} else {
			LOG.warn("no recipient registered for vehicle "+message.getVehicleNo());
			audit.add(AuditEntryType.ERROR, message);
		}
	}

	/**
	 * Add message to the queue for given recipient
	 * @param recipient
	 * @param message
	 */
	public synchronized void addMessage(String recipient, Message message) {
		LinkedBlockingQueue<Message> queue = getQueue(recipient);
		if (queue == null) {
			LOG.error("no queue exists for recipient " + recipient);
		} else if (queue.contains(message)) {
			audit.add(AuditEntryType.DUPLICATE, message);
		} else {
			queue.add(message);
			audit.add(AuditEntryType.QUEUED, message);
		}
	}

	/**
	 * Poll for a message for given recipient
	 * @param recipient
	 * @param timeout poll timeout (seconds)
	 * @return a <code>Message</code> or <code>null</code> if poll times out
	 */
	public Message pollMessage(String recipient, int timeout) {
		LinkedBlockingQueue<Message> queue = getQueue(recipient);
		try {
			long threshold = System.currentTimeMillis() - SIXTY_SECONDS;
			while (true) {
				Message result = queue.poll(timeout, TimeUnit.SECONDS);
				if (result == null) {
					return null;
				} else if (result.getMessageTimestamp().getTime() >= threshold) {
					audit.add(AuditEntryType.DEQUEUED, result);
					return result;
				} else {
					//discard stale message (older than 60 seconds)
					audit.add(AuditEntryType.STALE, result);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	/**
	 * Retrieve message queue for a recipient
	 * @param recipient
	 */
	private LinkedBlockingQueue<Message> getQueue(String recipient) {
		LinkedBlockingQueue<Message> queue = queues.get(recipient);
		if (queue == null) {
			//queue doesn't exist - create new one and attempt to put it
			LOG.info("creating queue for recipient "+recipient);
			queue = new LinkedBlockingQueue<Message>();
			LinkedBlockingQueue<Message> priorQueue = queues.putIfAbsent(recipient, queue);
			if (priorQueue != null) {
				//look like it was inserted by another thread so use that one
				queue = priorQueue;
			}
		}
		return queue;
	}
	
	public String getMessageQueueSize(){
		
		int all = queues.size();
		int max = 0;
		int sum = 0;
		int avg = 0;
		for (Map.Entry<String, LinkedBlockingQueue<Message>> entry: queues.entrySet()) {
		    int size =  entry.getValue().size();
		    sum += size;

		    if(size > max)
		    	max = size;
		    
		}
		
		if(sum > 0 && all > 0)
			avg = sum / all;
		
		return "*** Total message queues: "+all+" Average size: "+avg+" Max size: "+max+" ***";
		
	}

}
