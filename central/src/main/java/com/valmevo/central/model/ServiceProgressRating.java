/*
 * JPA entity holding one rating of a ride: fleet, vehicle and driver are kept as plain strings
 * rather than relations, alongside several float scores, a ride-again answer and free-text notes.
 * Annotations on getters give property access, so every getter/setter pair maps to a column.
 */
package com.valmevo.central.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * The id is generated; the owning ServiceProgress links to it through its own join column.
 */
@Entity
public class ServiceProgressRating {
	
	private int id;
	private String fleetName;
	private String vehicleNumber;
	private String driverName;
	/**
	 * All six scores are primitive floats, so an unrated score reads as 0.0 and cannot be told
	 * apart from a real zero.
	 */
	private float cabRating;
	private float driverRating;
	private float intuitiveRating;
	private float accuracyRating;
	private float fastRating;
	private float overallRating;
	/**
	 * Stored in a column of at most 5 characters, so longer answers will not fit.
	 */
	private String rideAgain;
	private String notesRating;
	
	@Id
	@GeneratedValue
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	@Column(length = 250)
	public String getFleetName() {
		return fleetName;
	}
	
	public void setFleetName(String fleetName) {
		this.fleetName = fleetName;
	}

	@Column
	public String getVehicleNumber() {
		return vehicleNumber;
	}
	
	public void setVehicleNumber(String vehicleNumber) {
		this.vehicleNumber = vehicleNumber;
	}

	/**
	 * Length 500 is twice the fleet name limit.
	 */
	@Column(length = 500)
	public String getDriverName() {
		return driverName;
	}
	
	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	@Column
	public float getCabRating() {
		return cabRating;
	}
	
	public void setCabRating(float cabRating) {
		this.cabRating = cabRating;
	}
	
	@Column
	public float getDriverRating() {
		return driverRating;
	}
	
	public void setDriverRating(float driverRating) {
		this.driverRating = driverRating;
	}
	
	@Column
	public float getIntuitiveRating() {
		return intuitiveRating;
	}
	
	public void setIntuitiveRating(float intuitiveRating) {
		this.intuitiveRating = intuitiveRating;
	}
	
	@Column
	public float getAccuracyRating() {
		return accuracyRating;
	}
	
	public void setAccuracyRating(float accuracyRating) {
		this.accuracyRating = accuracyRating;
	}
	
	@Column
	public float getFastRating() {
		return fastRating;
	}
	
	public void setFastRating(float fastRating) {
		this.fastRating = fastRating;
	}
	
	@Column
	public float getOverallRating() {
		return overallRating;
	}
	
	public void setOverallRating(float overallRating) {
		this.overallRating = overallRating;
	}
	
	@Column(length = 5)
	public String getRideAgain() {
		return rideAgain;
	}
	
	public void setRideAgain(String rideAgain) {
		this.rideAgain = rideAgain;
	}
	
	/**
	 * Length 5000 holds the free-text notes, far above the other text columns.
	 */
	@Column(length = 5000)
	public String getNotesRating() {
		return notesRating;
	}
	
	public void setNotesRating(String notesRating) {
		this.notesRating = notesRating;
	}
}
