/*
 * Stores one name/value setting for a fleet through the fleet_id foreign key, with name capped at
 * 60 and value at 240 characters. Many rows may point at one Fleet, and nothing here makes a name
 * unique within a fleet.
 */
package com.valmevo.central.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * A named setting of a fleet.
 */
@Entity
public class FleetParameter {

	private int id;
	private Fleet fleet;
	private String name;
	private String value;

	@Id
	@GeneratedValue
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * This row owns the link, so setting fleet here is what writes fleet_id.
	 */
	@ManyToOne
	@JoinColumn(name = "fleet_id")
	public Fleet getFleet() {
		return fleet;
	}

	public void setFleet(Fleet fleet) {
		this.fleet = fleet;
	}

	@Column(length = 60)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(length = 240)
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
