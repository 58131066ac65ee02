/*
 * Keeps the in-memory state shared between HTTP handlers and replies from dispatch. dataMap maps
 * each request or progress id to a ServiceData that queues its updates; result_queue is one queue
 * of results shared by all requests; waiting holds the ids currently blocked in pollResult.
 * Requests and progress messages register entries, addUpdate and sendFareToAll push updates that
 * pollUpdate drains, and addResult feeds the queue that pollResult filters by request id. Within
 * this class, entries leave dataMap only when addProgress replaces one.
 */
package com.valmevo.central.web;

import com.valmevo.central.model.ServiceProgress;
import com.valmevo.central.model.ServiceRequest;
import com.valmevo.central.model.ServiceResult;
import com.valmevo.central.model.ServiceUpdate;
import com.valmevo.central.model.ServiceUpdateCode;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class ServiceManager {
	
	@Autowired
    private AuditManager audit;
		
	private Map<String, ServiceData> dataMap;
	private LinkedBlockingQueue<ServiceResult> result_queue;
	/**
	 * Concurrent set of request ids with a thread blocked in pollResult, used to decide whether a
	 * foreign result is requeued or discarded.
	 */
	private Set<String> waiting = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	private static final Logger LOG = Logger.getLogger(ServiceManager.class);

	public ServiceManager() {
		this.dataMap = new ConcurrentHashMap<String, ServiceData>();
		this.result_queue = new LinkedBlockingQueue<ServiceResult>();
	}	
		
	public void addRequest(ServiceRequest request) // called when recieving a new service request 
	{
		String id = request.getRequestId();
		// A second request with the same id is rejected rather than overwriting the first one's
		// queued updates.
		if (this.dataMap.containsKey(id)) {
			throw new IllegalStateException("This request already exists in the queue!");
		}
		ServiceData data = new ServiceData(request); // request or progress
		this.dataMap.put(id, data);
	}
	
	public void addProgress(ServiceProgress progress) // called when recieving a new service progress 
	{
		String id = progress.getProgressId();
		// Unlike requests, a repeated progress id replaces the old entry and its updates.
		if (this.dataMap.containsKey(id)) {
			this.dataMap.remove(id);
		}
		ServiceData data = new ServiceData(progress); // request or progress
		this.dataMap.put(id, data);
	}	
	
	public void addResult(ServiceResult result) // called when receiving a result
	{
		// check queue to see if this object already exists
		if(this.result_queue.contains(result)){
			// The duplicate test uses equals against results still queued; a result that a poller
			// has already taken is no longer in the queue, so a resend after that is queued again.
			audit.add(AuditEntryType.DUPLICATE, result.getSender(), result.getReceiver(), "", "", result.getData());
		} else {
			// add object to queue
			this.result_queue.add(result);
		}
	}

	public ServiceResult pollResult(String request_id) {
		waiting.add(request_id);
		try {
			// One overall 60-second deadline: each poll waits only for the remaining time, so
			// after 45 seconds spent the next poll waits at most 15000 ms.
			long deadline = System.currentTimeMillis() + 60000L;
			ServiceResult result;
			while ((result = this.result_queue.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
				// Request ids are matched case-insensitively.
				if (result.getRequestId().equalsIgnoreCase(request_id)) {
					return result;
				}
				// another waiting request's result goes back; one that no request waits for is dropped
				if (waiting.contains(result.getRequestId())) {
					// Requeued at the tail so another waiter can take it; this loop may meet it
					// again until the deadline.
					this.result_queue.add(result);
				} else {
					// A result that no thread is waiting for is audited as stale and dropped.
					audit.add(AuditEntryType.STALE, result.getSender(), result.getReceiver(), "", "", result.getData());
				}
			}
			return null;
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers higher up still see the interruption.
			Thread.currentThread().interrupt();
			return null;
		} finally {
			// Always unregisters, so results arriving later for this id count as stale.
			waiting.remove(request_id);
		}
	}

	public void addUpdate(ServiceUpdate update)
	{
		
		String id = update.getRequestId();
		
		ServiceData data = this.dataMap.get(id);
		
		if (data == null) {
			LOG.debug(">>> creating new SERVICE QUEUE for: " + id);
			data = new ServiceData(id);
			// putIfAbsent settles a race with another thread creating the same entry; the existing
			// entry is used so that no update is lost.
			ServiceData prior = this.dataMap.putIfAbsent(id, data);
			if (prior != null) {
				data = prior;
			}
		}
		
		data.addUpdate(update);
		
		LOG.debug(">>> added update to SERVICE QUEUE: "  + id);
		
		// Receiver is set only for entries created from a request; it is set on the already-queued
		// object, so pollers still see it.
		if(data.getRequest()!=null){
			update.setReceiver(data.getRequest().getDeviceId());
		}
		
		audit.add(AuditEntryType.QUEUED, update);
	
	}
	
	public ServiceUpdate pollUpdate(String requestId)
	{
		
		ServiceData data = this.dataMap.get(requestId);
		
		if(data!=null){
			
			ServiceUpdate update = data.pollUpdate();
			
			if(update!=null){
				audit.add(AuditEntryType.DEQUEUED, update);
			}
			
			return update;
			
		} else {
			
			return null;
			
		}
			
	}
	
	/**
	 * Every entry, including those created for progress or bare ids, gets its own ARRIVED update
	 * carrying the fare.
	 */
	public void sendFareToAll(String fare){
		
        for(ServiceData each : dataMap.values()) {

        	ServiceUpdate update = new ServiceUpdate();
            update.setRequestId(each.getRequestId());
            update.setUpdateTimestamp(new Date());
            update.setCode(ServiceUpdateCode.ARRIVED);
            update.setFare(fare);
            
            each.addUpdate(update);
          
            if(each.getRequest()!=null){
            	update.setReceiver(each.getRequest().getDeviceId());
            }
            
    		audit.add(AuditEntryType.QUEUED, update);
        }
		
	}
	
	public String getServiceQueueSize(){
		
		// Diagnostic text with the entry count and the pending result count.
		return "*** Service data map size: "+this.dataMap.size()+" Result queue size: "+this.result_queue.size()+" ***";
	}

}
