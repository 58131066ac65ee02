package com.valmevo.central.model;

import java.util.Date;

/**
 * A text message between a device and dispatch. A device names itself by its device and its
 * vehicle.
 */
public class Message {

	private String messageId;
	private Date messageTimestamp;
	private String messageData;
	private String sender;
	private String receiver;
	private Vehicle vehicle;
	private Device device;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public Date getMessageTimestamp() {
		return messageTimestamp;
	}

	public void setMessageTimestamp(Date messageTimestamp) {
		this.messageTimestamp = messageTimestamp;
	}

	public String getMessageData() {
		return messageData;
	}

	public void setMessageData(String messageData) {
		this.messageData = messageData;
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

	public Vehicle getVehicle() {
		return vehicle;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	/**
	 * Derived; null when no vehicle is attached.
	 */
	public String getVehicleNo() {
		return vehicle != null ? vehicle.getVehicleNo() : null;
	}

	/**
	 * Derived; null when no device is attached.
	 */
	public String getDeviceId() {
		return device != null ? device.getDeviceId() : null;
	}
}
