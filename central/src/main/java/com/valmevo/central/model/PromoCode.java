/*
 * Ties a code of up to 15 characters to a fleet through fleet_id. FleetService.getFleetByPromoCode
 * finds a row by its code and returns that row's fleet.
 */
package com.valmevo.central.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * A promo code that a fleet accepts.
 */
@Entity
public class PromoCode {

	private int id;
	private Fleet fleet;
	private String code;
	private String active;

	@Id
	@GeneratedValue
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@ManyToOne
	@JoinColumn(name = "fleet_id")
	public Fleet getFleet() {
		return fleet;
	}

	public void setFleet(Fleet fleet) {
		this.fleet = fleet;
	}

	@Column(length = 15)
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * A text flag of up to 5 characters, so "true" or "false" fits. The lookup by code does not
	 * read it.
	 */
	@Column(length = 5)
	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}
}
