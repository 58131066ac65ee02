/*
 * Maps a vehicle to a JPA entity with a generated id, a many-to-one link to its Fleet through the
 * fleet_id column, and string columns whose lengths the getter annotations fix. Because @Id sits
 * on a getter, the persistence provider uses property access and reads and writes each column
 * through its getter and setter, so each pair must stay together.
 */
package com.valmevo.central.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * A vehicle of a fleet. fleet_name keeps the prefix of the fleet that the vehicle was added to.
 */
@Entity
public class Vehicle {

	private int id;
	private Fleet fleet;
	private String fleetName;
	private String vehicleNo;
	private String driverName;
	private String roamPayUserName;
	private String roamPayPassword;
	private String roamPayActivationCode;

	public Vehicle() {
	}

	/**
	 * Sets only the name, number and driver; id stays 0 until the provider assigns one, and fleet
	 * and the roamPay fields stay null.
	 */
	public Vehicle(String fleetName, String vehicleNo, String driverName) {
		this.fleetName = fleetName;
		this.vehicleNo = vehicleNo;
		this.driverName = driverName;
	}

	@Id
	@GeneratedValue
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * The fleet link and fleetName are separate properties, so setting one leaves the other as it
	 * was.
	 */
	@ManyToOne
	@JoinColumn(name = "fleet_id")
	public Fleet getFleet() {
		return fleet;
	}

	public void setFleet(Fleet fleet) {
		this.fleet = fleet;
	}

	@Column(name = "fleet_name", length = 60)
	public String getFleetName() {
		return fleetName;
	}

	public void setFleetName(String fleetName) {
		this.fleetName = fleetName;
	}

	@Column(length = 20)
	public String getVehicleNo() {
		return vehicleNo;
	}

	public void setVehicleNo(String vehicleNo) {
		this.vehicleNo = vehicleNo;
	}

	@Column(length = 120)
	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	@Column(length = 60)
	public String getRoamPayUserName() {
		return roamPayUserName;
	}

	public void setRoamPayUserName(String roamPayUserName) {
		this.roamPayUserName = roamPayUserName;
	}

	@Column(length = 60)
	public String getRoamPayPassword() {
		return roamPayPassword;
	}

	public void setRoamPayPassword(String roamPayPassword) {
		this.roamPayPassword = roamPayPassword;
	}

	@Column(length = 60)
	public String getRoamPayActivationCode() {
		return roamPayActivationCode;
	}

	public void setRoamPayActivationCode(String roamPayActivationCode) {
		this.roamPayActivationCode = roamPayActivationCode;
	}
}
