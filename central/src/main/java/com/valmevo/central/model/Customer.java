/*
 * Customer entity with a generated int id and name and phone columns capped at 120 and 30
 * characters, mapped through annotated getters so Hibernate uses property access.
 */
package com.valmevo.central.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * The customer who asks for a cab.
 */
@Entity
public class Customer {

	private int id;
	private String name;
	private String phone;

	@Id
	@GeneratedValue
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Column(length = 120)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(length = 30)
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
