/*
 * Maps one ride service request to a database row with JPA, alongside the customer, device, cab,
 * origin and destination records linked to it and a list of chosen service options. JPA reads and
 * writes the state only through the getter and setter pairs. The related records are written and
 * removed together with the request. The device id is worked out from the attached Device and is
 * not stored.
 */
package com.valmevo.central.model;

import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

/**
 * Customer, device, origin, destination and cab info are each joined through a column of their own.
 * CascadeType.ALL makes them persist and delete with the request.
 */
@Entity
public class ServiceRequest {

	/**
	 * Stays 0 on a new object until the persistence provider assigns a generated key when the
	 * request is persisted.
	 */
	private int id;
	private String requestId;
	private Date requestTimestamp;
	/**
	 * Coordinates are kept as text up to 500 characters; nothing here parses or range-checks them.
	 */
	private String requestLatitude;
	private String requestLongitude;
	private Customer customer;
	private Device device;
	private CabInfo cabInfo;
	private Location origin;
	private Location destination;
	private List<ServiceOption> options;
	private String tripInvoke;
	private String promoCode;
	
	@Id
	@GeneratedValue
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	@Column(length = 500)
	public String getRequestId() {
		return requestId;
	}
	
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	
	@Column
	public Date getRequestTimestamp() {
		return requestTimestamp;
	}
	
	public void setRequestTimestamp(Date requestTimestamp) {
		this.requestTimestamp = requestTimestamp;
	}
	
	@OneToOne(cascade = {CascadeType.ALL})
	@JoinColumn
	public Customer getCustomer() {
		return customer;
	}
	
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	
	@OneToOne(cascade = {CascadeType.ALL})
	@JoinColumn
	public Device getDevice() {
		return device;
	}
	
	public void setDevice(Device device) {
		this.device = device;
	}
	@OneToOne(cascade = {CascadeType.ALL})
	@JoinColumn
	public Location getOrigin() {
		return origin;
	}
	
	public void setOrigin(Location origin) {
		this.origin = origin;
	}
	
	/**
	 * Destination has its own join column apart from origin, so the two ends of a trip are stored
	 * as two separate Location links.
	 */
	@OneToOne(cascade = {CascadeType.ALL})
	@JoinColumn
	public Location getDestination() {
		return destination;
	}
	
	public void setDestination(Location destination) {
		this.destination = destination;
	}
	
	/**
	 * mappedBy makes ServiceOption's serviceRequest property the owner of the link, so each option
	 * must point back to this request before saving, or its link is not written even though the
	 * cascade persists it.
	 */
	@OneToMany(mappedBy="serviceRequest", cascade={CascadeType.ALL})
	public List<ServiceOption> getOptions() {
		return options;
	}
	
	public void setOptions(List<ServiceOption> options) {
		this.options = options;
	}
	
	/**
	 * Derived and not stored; returns null when no device is attached.
	 */
	@Transient
	public String getDeviceId() {
		return device != null ? device.getDeviceId() : null;
	}
	
	@Column(length = 500)
	public String getRequestLatitude() {
		return requestLatitude;
	}
	
	public void setRequestLatitude(String requestLatitude) {
		this.requestLatitude = requestLatitude;
	}
	
	@Column(length = 500)
	public String getRequestLongitude() {
		return requestLongitude;
	}
	
	public void setRequestLongitude(String requestLongitude) {
		this.requestLongitude = requestLongitude;
	}

	@Column(length = 100)
	public String getTripInvoke() {
		return tripInvoke;
	}

	public void setTripInvoke(String tripInvoke) {
		this.tripInvoke = tripInvoke;
	}

	/**
	 * Plain text up to 15 characters, not a link to a PromoCode row.
	 */
	@Column(length = 15)
	public String getPromoCode() {
		return promoCode;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	@OneToOne(cascade = {CascadeType.ALL})
	@JoinColumn
	public CabInfo getCabInfo() {
		return cabInfo;
	}

	public void setCabInfo(CabInfo cabInfo) {
		this.cabInfo = cabInfo;
	}
}
