/*
 * Keeps an address of up to 240 characters and a latitude and longitude as text of up to 30
 * characters each. The coordinates are therefore strings in the database and compare as text in
 * HQL.
 */
package com.valmevo.central.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A place a cab is asked to go from or to.
 */
@Entity
public class Location {

	private int id;
	private String address;
	private String latitude;
	private String longitude;

	@Id
	@GeneratedValue
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Column(length = 240)
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Held as text, the same string form that FleetService.getFleetsWithinLatLong takes, so any
	 * numeric use needs parsing first.
	 */
	@Column(length = 30)
	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	@Column(length = 30)
	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
