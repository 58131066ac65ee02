/*
 * Receives XML messages from devices over HTTP PUT, stores them, relays them over UDP to dispatch
 * and audits them, and serves queued updates to polling clients. A service request is
 * unmarshalled, saved and checked for duplication. A new one is then registered with
 * ServiceManager, sent, stored as a message, audited, and blocked on pollResult until a matching
 * result arrives; the result is returned through the "xml" view. The three progress endpoints
 * follow the same path but don't wait for a reply and answer only with status 200.
 * pollServiceUpdate drains everything queued for one id.
 */
package com.valmevo.central.web;

import com.valmevo.central.impl.hibernate.PersistanceService;
import com.valmevo.central.model.ServiceProgress;
import com.valmevo.central.model.ServiceRequest;
import com.valmevo.central.model.ServiceResult;
import com.valmevo.central.model.ServiceUpdate;
import com.valmevo.central.tranware.UdpSender;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.oxm.Marshaller;
import org.springframework.oxm.Unmarshaller;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class ServiceController {
	
	private static final Logger LOG = Logger.getLogger(ServiceController.class);

	@Autowired
	private AuditManager audit;
	@Autowired
	private ServiceManager manager;
	@Autowired
	private UdpSender sender;
	@Autowired
	private Unmarshaller unmarshaller;
	@Autowired
	private Marshaller marshaller;		
	@Autowired
	private PersistanceService persistanceService;


	@Transactional
	@RequestMapping(value = "/service", method = RequestMethod.PUT)
	public ModelAndView processServiceRequest(@RequestBody String body) throws IOException, SQLException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException
	{
		
		LOG.debug("START --- SERVICE REQUEST");

	    ServiceResult result = null;
		// The body is taken as a raw string so the same text can be unmarshalled and also
		// forwarded and stored verbatim.
		ServiceRequest request = (ServiceRequest) unmarshaller.unmarshal(new javax.xml.transform.stream.StreamSource(new java.io.StringReader(body)));
		// The request is stored before the duplicate check, so it is saved whether or not it turns
		// out to be a duplicate.
		persistanceService.saveServiceRequest(request);

		// before continuing ... check that this is not a duplicate
		
		if(persistanceService.isMessageDuplicate(request, request.getDeviceId(), sender.getReceiver())){
			// THIS MESSAGE IS A DUPLICATE - RETURN THE STORED RESULT
			
		  	result = persistanceService.getServiceResult(request);
			// A duplicate is still recorded as a message, but it is neither registered with the
			// manager nor resent, and the stored result is returned.
			persistanceService.saveMessage(request, sender.getReceiver(), body);
			
			LOG.debug("DUPLICATE MESSAGE");
			LOG.debug("END --- SERVICE REQUEST");

			
		} else {
	
			// addRequest throws IllegalStateException if the id is already registered, so a
			// repeated id that the duplicate check missed fails here before anything is sent.
			manager.addRequest(request); // when a request is received, a new, empty internal queue has to be created in order to handle the responses from the dispatch
					
			LOG.debug("START SEND TO DISPATCH --- SERVICE REQUEST");
	
			// With cab info the message is sent using its fleet name; otherwise the sender's
			// default send is used.
			if (request.getCabInfo() != null) {
				sender.send(body, request.getCabInfo().getFleetName());
			} else {
				sender.send(body);
			}
	
			LOG.debug("START DATABASE INSERT --- SERVICE REQUEST");
			
			persistanceService.saveMessage(request, sender.getReceiver(), body);
			// Audited as sent from the device to the sender's receiver.
			audit.add(AuditEntryType.SENT, request.getDeviceId(), sender.getReceiver(), null, null, body);	           // trace sent request
			
			LOG.debug("END DATABASE INSERT --- SERVICE REQUEST");
			
			LOG.debug("START INTERNAL POLL --- SERVICE REQUEST");
	
			// Blocks this request thread for up to 60 seconds, the deadline inside pollResult,
			// while other requests' results pass through the shared queue.
			result = manager.pollResult(request.getRequestId());
	
			LOG.debug("END INTERNAL POLL --- SERVICE REQUEST");
	
			// A null result means pollResult timed out or was interrupted; the view is then
			// rendered with a null response.
			if (result != null) {
	
				// save to database:
	
				persistanceService.saveMessage(result, sender.getReceiver(), result.getData());
				// The result is audited as sent from the receiver on to the result's own receiver.
				audit.add(AuditEntryType.SENT, sender.getReceiver(), result.getReceiver(), null, null, result.getData());
	
			} else {
	
				LOG.debug("no response returned for service-request "
						+ request.getRequestId());
	
			}
			
		}

        LOG.debug("END --- SERVICE REQUEST");
        
		return new ModelAndView("xml", "response", result);
	
	} 

	@Transactional
	@RequestMapping(value = "/service/progress", method = RequestMethod.PUT)
	public void processServiceProgress(@RequestBody String body, HttpServletResponse response) throws IOException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException {
		
		LOG.debug("START --- SERVICE PROGRESS REQUEST");

	    // Progress messages take their device id from the nested device object for the duplicate
	    // check.
	    ServiceProgress progress = (ServiceProgress) unmarshaller.unmarshal(new javax.xml.transform.stream.StreamSource(new java.io.StringReader(body)));
		persistanceService.saveServiceProgress(progress);
		
		if(persistanceService.isMessageDuplicate(progress, progress.getDevice().getDeviceId(), sender.getReceiver())){
			
			LOG.debug("DUPLICATE SERVICE-PROGRESS FOUND ... DISCARDING");
			
			persistanceService.saveMessage(progress, sender.getReceiver(), body);
			
			LOG.debug("END --- SERVICE PROGRESS REQUEST");
		} else {

			// addProgress replaces any entry with the same id, discarding updates already queued
			// for it.
			manager.addProgress(progress);
			
			LOG.debug("START SEND TO DISPATCH --- SERVICE PROGRESS REQUEST");
			
			if(progress.getCabInfo()!=null){
				sender.send(body, progress.getCabInfo().getFleetName());
			} else {
				sender.send(body);
			}
			
			LOG.debug("START DATABASE INSERT --- SERVICE PROGRESS REQUEST");
			
			persistanceService.saveMessage(progress, sender.getReceiver(), body);

			// The audit entry has no device id here, unlike the service request path.
			audit.add(AuditEntryType.SENT, null, sender.getReceiver(), null, null, body);
			
			LOG.debug("END DATABASE INSERT --- SERVICE PROGRESS REQUEST");			
			
		}
		
		LOG.debug("END --- SERVICE PROGRESS REQUEST");
		
		// Status 200 is set on both the duplicate and the new path.
		response.setStatus(HttpServletResponse.SC_OK);
		
	}
	
	@Transactional
	@RequestMapping(value = "/service/payment", method = RequestMethod.PUT)
	public void processServiceProgressPayment(@RequestBody String body, HttpServletResponse response) throws IOException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException {
	    // Follows the same steps as processServiceProgress without its debug logging.
	    ServiceProgress progress = (ServiceProgress) unmarshaller.unmarshal(new javax.xml.transform.stream.StreamSource(new java.io.StringReader(body)));
		persistanceService.saveServiceProgress(progress);
		
		if(persistanceService.isMessageDuplicate(progress, progress.getDevice().getDeviceId(), sender.getReceiver())){

			persistanceService.saveMessage(progress, sender.getReceiver(), body);
			
		} else {

			manager.addProgress(progress);
			
			if(progress.getCabInfo()!=null){
				sender.send(body, progress.getCabInfo().getFleetName());
			} else {
				sender.send(body);
			}
			
			persistanceService.saveMessage(progress, sender.getReceiver(), body);

			audit.add(AuditEntryType.SENT, null, sender.getReceiver(), null, null, body);
			
		}
		
		response.setStatus(HttpServletResponse.SC_OK);
	}	
	
	@Transactional
	@RequestMapping(value = "/service/complete", method = RequestMethod.PUT)
	public void processServiceProgressComplete(@RequestBody String body, HttpServletResponse response) throws IOException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException {
	    // Identical in behaviour to processServiceProgressPayment; only the URL differs.
	    ServiceProgress progress = (ServiceProgress) unmarshaller.unmarshal(new javax.xml.transform.stream.StreamSource(new java.io.StringReader(body)));
		persistanceService.saveServiceProgress(progress);
		
		if(persistanceService.isMessageDuplicate(progress, progress.getDevice().getDeviceId(), sender.getReceiver())){

			persistanceService.saveMessage(progress, sender.getReceiver(), body);
			
		} else {

			manager.addProgress(progress);
			
			if(progress.getCabInfo()!=null){
				sender.send(body, progress.getCabInfo().getFleetName());
			} else {
				sender.send(body);
			}
			
			persistanceService.saveMessage(progress, sender.getReceiver(), body);

			audit.add(AuditEntryType.SENT, null, sender.getReceiver(), null, null, body);
			
		}
		
		response.setStatus(HttpServletResponse.SC_OK);
	}		

	/// -------------------------
	//
	//  POLLING
	//
	/// -------------------------
	@Transactional
	@RequestMapping("/service/{id}/updates")
	public ModelAndView pollServiceUpdate(@PathVariable String id) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException
	{
		
		LOG.debug("START --- POLLING REQUEST");
			
		// An unknown id leaves this list empty, because pollUpdate returns null straight away.
		List<ServiceUpdate> list = new ArrayList<ServiceUpdate>();
		
		// pull all data from the manager, and form one huge polling response
		while (true) {
			// Each poll removes the update from its queue, so a later poll returns only updates
			// that arrived since this one.
			ServiceUpdate update = manager.pollUpdate(id);
			if(update!=null){
				
				list.add(update);
				
			} else {
				
				LOG.debug("END (BREAK) --- POLLING REQUEST");
				
				break;
			}
		}
		
		LOG.debug("END --- POLLING REQUEST");
		
		// The list is wrapped so the "xml" view receives a single model object.
		return new ModelAndView("xml", "response", new ServiceUpdates(list));
		
	}	

}
