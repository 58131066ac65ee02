/*
 * Holds the per-id state of one service exchange: the originating request or progress, at most one
 * result, and the updates that dispatch sends back. Each update is stored twice, in the updates
 * list as history and in a concurrent queue that pollUpdate drains one at a time, so the history
 * survives consumption. ServiceManager keys these objects by requestId.
 */
package com.valmevo.central.web;

import com.valmevo.central.model.ServiceProgress;
import com.valmevo.central.model.ServiceRequest;
import com.valmevo.central.model.ServiceResult;
import com.valmevo.central.model.ServiceUpdate;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

public class ServiceData {

	private String requestId;
	private ServiceRequest request;
	private ServiceResult result;
	private String progressId;
	private ServiceProgress progress;
	private List<ServiceUpdate> updates;
	private Queue<ServiceUpdate> queue;
	private static final Logger LOG = Logger.getLogger(ServiceData.class);

	/**
	 * Used when an update arrives before any request with its id; request stays null, so no
	 * receiver is set on those updates.
	 */
	public ServiceData(String requestId) {
		this.updates = new LinkedList<ServiceUpdate>();
		this.queue = new ConcurrentLinkedQueue<ServiceUpdate>();
		this.requestId = requestId;
	}
	
	public ServiceData(ServiceRequest request) {
		this.updates = new LinkedList<ServiceUpdate>();
		this.queue = new ConcurrentLinkedQueue<ServiceUpdate>();
		this.request = request;
		this.requestId = request.getRequestId();
	}	

	public ServiceData(ServiceProgress progress) {
		this.updates = new LinkedList<ServiceUpdate>();
		this.queue = new ConcurrentLinkedQueue<ServiceUpdate>();
		this.progress = progress;
		this.progressId = progress.getProgressId();
		// a progress stands in the place of the request of the same id
		this.requestId = progress.getProgressId();
	}

	public String getRequestId() {
		return this.requestId;
	}

	public ServiceRequest getRequest() {
		return this.request;
	}	

	public ServiceResult getResult() {
		return this.result;
	}

	/**
	 * Write-once: a second call throws IllegalStateException, even when it passes null.
	 */
	public void setResult(ServiceResult result) {
		if (this.result != null) {
			throw new IllegalStateException();
		}
		this.result = result;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<ServiceUpdate> getUpdates() {
		return this.updates;
	}
	
	/**
	 * Synchronized so that concurrent callers append to the list and the queue in the same order.
	 */
	public synchronized void addUpdate(ServiceUpdate update)
	{
		this.updates.add(update);
		this.queue.add(update);
	}
	
	/**
	 * Returns null at once when nothing is queued; it does not wait.
	 */
	public ServiceUpdate pollUpdate()
	{
		return this.queue.poll();
	}  

}
