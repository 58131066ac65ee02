/*
 * Holds one logged message. PersistanceService.persistMessage builds it through the seven-argument
 * constructor, and its duplicate check and getServiceResult query it back by message_id and type.
 * The no-argument constructor is for Hibernate. For an unknown message type, persistMessage saves
 * a row with every field null.
 */
package com.valmevo.central.model;

import com.valmevo.central.enums.MessageLogType;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * A log row of a message or service message that went through the central; data keeps the whole
 * body.
 */
@Entity
public class MessageLog {

	private int id;
	private String sender;
	private String receiver;
	private String messageId;
	private String data;
	private String code;
	private Date timestamp;
	private MessageLogType type;

	public MessageLog() {
	}

	public MessageLog(String sender, String receiver, String messageId, String data, String code,
			Date timestamp, MessageLogType type) {
		this.sender = sender;
		this.receiver = receiver;
		this.messageId = messageId;
		this.data = data;
		this.code = code;
		this.timestamp = timestamp;
		this.type = type;
	}

	@Id
	@GeneratedValue
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Column(length = 100)
	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	@Column(length = 100)
	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	/**
	 * The HQL in PersistanceService names this column message_id directly, so renaming it means
	 * changing those queries too. It holds up to 500 characters, matching
	 * ServiceProgress.progressId.
	 */
	@Column(name = "message_id", length = 500)
	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	@Lob
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * persistMessage stores the progress code's toString here, or an empty string when the
	 * progress has no code or the message is not a progress.
	 */
	@Column(length = 250)
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public MessageLogType getType() {
		return type;
	}

	public void setType(MessageLogType type) {
		this.type = type;
	}
}
