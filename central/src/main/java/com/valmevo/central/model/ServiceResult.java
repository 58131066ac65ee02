/*
 * A plain bean with no logic: every field is read and written only through its getter and setter,
 * nothing is checked, and any field stays null until set. requestId ties the result to the service
 * request it answers, and code holds the outcome as a ServiceResultCode.
 */
package com.valmevo.central.model;

import java.util.Date;

/**
 * Dispatch's answer to a service request. Sender and data are set by the receiver from the
 * datagram that carried it.
 */
public class ServiceResult {

	private String requestId;
	private Date resultTimestamp;
	private ServiceResultCode code;
	private String sender;
	private String receiver;
	private String data;

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Date getResultTimestamp() {
		return resultTimestamp;
	}

	public void setResultTimestamp(Date resultTimestamp) {
		this.resultTimestamp = resultTimestamp;
	}

	public ServiceResultCode getCode() {
		return code;
	}

	public void setCode(ServiceResultCode code) {
		this.code = code;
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
