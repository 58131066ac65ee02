package com.valmevo.central.model;

import java.util.Date;

/**
 * A change of state of a service request, sent by dispatch. Sender and data are set by the
 * receiver from the datagram that carried it.
 */
public class ServiceUpdate {

	private String requestId;
	private Date updateTimestamp;
	private ServiceUpdateCode code;
	private String fare;
	private String sender;
	private String receiver;
	private String data;

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Date getUpdateTimestamp() {
		return updateTimestamp;
	}

	public void setUpdateTimestamp(Date updateTimestamp) {
		this.updateTimestamp = updateTimestamp;
	}

	public ServiceUpdateCode getCode() {
		return code;
	}

	public void setCode(ServiceUpdateCode code) {
		this.code = code;
	}

	public String getFare() {
		return fare;
	}

	public void setFare(String fare) {
		this.fare = fare;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
