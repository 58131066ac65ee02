/*
 * One audit record. Six values are fixed by the constructor, and the timestamp is taken when the
 * object is created rather than passed in. No field has a setter.
 */
package com.valmevo.central.web;

import java.util.Date;

public class AuditEntry {
	private Date timestamp = new Date();
	private AuditEntryType type;
	private String sender;
	private String receiver;
	private String tag;
	private String id;
	private String data;
	
	public AuditEntry(AuditEntryType type, String sender, String receiver, 
			String tag, String id, String data) {
		this.type = type;
		this.sender = sender;
		this.receiver = receiver;
		this.tag = tag;
		this.id = id;
		this.data = data;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public AuditEntryType getType() {
		return type;
	}

	public String getSender() {
		return sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getTag() {
		return tag;
	}

	public String getId() {
		return id;
	}

	public String getData() {
		return data;
	}
}
