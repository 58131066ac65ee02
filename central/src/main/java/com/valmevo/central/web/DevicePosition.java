/*
 * Holds one device's position, with coordinates kept as the strings received and a name and id
 * fixed at construction. lastUpdate starts as the construction time, and the setters let a later
 * report replace the coordinates and time while the name and id stay.
 */
package com.valmevo.central.web;

import java.util.Date;

/**
 * The last position that a device reported.
 */
public class DevicePosition {

	private String deviceName;
	private String deviceId;
	private String latitude;
	private String longitude;
	private Date lastUpdate = new Date();

	public DevicePosition(String deviceName, String deviceId, String latitude, String longitude) {
		this.deviceName = deviceName;
		this.deviceId = deviceId;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
}
