/*
 * Receives device messages as XML over HTTP and routes each one: a fare-change marker is broadcast
 * through ServiceManager, an ECHO is queued back to the vehicle's registered device, and anything
 * else is forwarded over UdpSender, stored and audited unless the persistence service reports a
 * duplicate, which is only stored. Devices fetch queued messages by long-polling
 * /message/{recipient}, which waits on MessageManager's per-recipient queue. Vehicle-to-device
 * registrations made while handling incoming messages are what addMessageForVehicle later uses to
 * choose a queue. Two test endpoints push a fare or a message directly.
 */
package com.valmevo.central.web;

import com.valmevo.central.impl.hibernate.PersistanceService;
import com.valmevo.central.model.Message;
import com.valmevo.central.tranware.UdpSender;

import java.io.IOException;
import java.io.StringReader;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.oxm.Unmarshaller;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class MessageController {

	private static final Logger LOG = Logger.getLogger(MessageController.class);

	@Autowired
	private MessageManager manager;

	@Autowired
	private AuditManager audit;

	@Autowired
	private UdpSender sender;

	@Autowired
	private Unmarshaller unmarshaller;

	@Autowired
	private ServiceManager serviceManager;

	@Autowired
	private PersistanceService persistanceService;

	@Transactional
	@RequestMapping(value="/message", method=RequestMethod.PUT)
	public void sendMessage(@RequestBody String body, HttpServletResponse response) throws IOException {
		LOG.debug("START --- MESSAGE");
		// The configured Unmarshaller turns the raw XML body into an object; the cast fails with
		// ClassCastException if the root is not a Message.
		Message message = (Message) unmarshaller.unmarshal(new StreamSource(new StringReader(body)));
		// Messages without a timestamp are stamped with the receive time before being saved and
		// audited.
		if (message.getMessageTimestamp() == null)
			message.setMessageTimestamp(new Date());

		//vehicles may register themselves by sending a message with device and vehicle number filled
		if (message.getVehicle() != null && message.getVehicle().getVehicleNo() != null)
			manager.registerVehicle(message.getVehicle().getVehicleNo(), message.getDevice().getDeviceId());

		// intercept fare change request that needs to be sent to everyone
		if (message.getMessageData() != null && message.getMessageData().contains("EPMT|9")) {
			// The fare is the text after the last '|', e.g. data ending in "|350" yields "350";
			// this check runs first, so data containing both this marker and ECHO is treated as a
			// fare.
			String fare = StringUtils.substringAfterLast(message.getMessageData(), "|");
			serviceManager.sendFareToAll(fare);
		} else if (message.getMessageData() != null && message.getMessageData().contains("ECHO")) {
			// The reply goes to the device registered for the vehicle number; registration above
			// runs first, so a message carrying its vehicle can have its own device registered
			// before the reply is queued.
			echo(message);
		} else {

			// if message is duplicate then don't send, just save to DB then exit
			if(persistanceService.isMessageDuplicate(message, message.getDeviceId(), sender.getReceiver()) ){

				// Duplicates are still stored but are neither sent nor audited as SENT.
				persistanceService.saveMessage(message, message.getDeviceId(), message.getMessageData());

			} else {
				LOG.debug("START SEND TO DISPATCH --- MESSAGE");
				//send message
				sender.send(message);

				LOG.debug("START DATABASE INSERT --- MESSAGE");
				// Saved only after the UDP send returns, so a send that throws leaves no stored
				// record and no SENT audit entry.
				persistanceService.saveMessage(message, message.getDeviceId(), message.getMessageData());

				// Each forwarded message gets a SENT audit entry with device, receiver, vehicle,
				// message id and data.
				audit.add(AuditEntryType.SENT, message.getDeviceId(), sender.getReceiver(message), message.getVehicleNo(), message.getMessageId(), message.getMessageData());
				LOG.debug("END DATABASE INSERT --- MESSAGE");

				// For logoff messages, MessageManager's queue statistics (queue count, average and
				// largest size) are logged at debug level.
				if(message.getMessageData() != null && message.getMessageData().contains("LOGOF"))
					LOG.debug(manager.getMessageQueueSize());
			}

		}
		LOG.debug("END --- MESSAGE");
		// 200 is set only when none of the steps above threw; failures propagate to Spring.
		response.setStatus(HttpServletResponse.SC_OK);
	}

	@RequestMapping(value="/fare")
	public void sendTestFare(HttpServletResponse response, @RequestParam String fare) throws IOException {
		// Test entry: broadcasts the fare query parameter without the parsing, duplicate check or
		// persistence done in sendMessage.
		serviceManager.sendFareToAll(fare);
	}

	@RequestMapping(value="/message/{recipient}")
	public ModelAndView pollMessage(@PathVariable String recipient, @RequestParam(defaultValue="30") int timeout, HttpServletResponse response) throws IOException {
		//wait up to timeout seconds for a message
		Message message = manager.pollMessage(recipient, timeout);
		// pollMessage blocks up to timeout seconds, 30 by default, skipping messages older than
		// sixty seconds, and returns null on timeout or interruption; a found message is rendered
		// by the "xml" view.
		if (message != null) {
			//message found - send it
			return new ModelAndView("xml", "response", message);
		} else {
			//message not found - return 204 No Content
			response.setStatus(HttpServletResponse.SC_NO_CONTENT);
			// With the status already set, returning null tells Spring the response is handled, so
			// the client gets 204 with no body.
			return null;
		}
	}

	@RequestMapping(value="/message/{recipient}/send")
	public void sendTestMessage(@PathVariable String recipient, @RequestParam String data, HttpServletResponse response) throws IOException {
		Message message = new Message();
		message.setSender("TEST");
		message.setReceiver(recipient);
		// Stamped now so a poll within sixty seconds accepts it rather than discarding it as
		// stale.
		message.setMessageTimestamp(new Date());
		message.setMessageData(data);
		// Queued straight to the recipient's queue, skipping vehicle registration; if an equal
		// message is already queued it is audited as DUPLICATE instead.
		manager.addMessage(recipient, message);
		response.setStatus(HttpServletResponse.SC_OK);
	}
	
	/**
	 * Builds a reply with the original data and vehicle; addMessageForVehicle sets its receiver
	 * from the registration map, throws if the vehicle number is null, and audits an ERROR when no
	 * device is registered.
	 */
	private void echo(Message request) {
		Message message = new Message();
		message.setSender("ECHO");
		message.setMessageTimestamp(new Date());
		message.setMessageData(request.getMessageData());
		message.setVehicle(request.getVehicle());
		manager.addMessageForVehicle(message);
	}

}
