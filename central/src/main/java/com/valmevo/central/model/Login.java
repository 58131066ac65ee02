/*
 * Admin login entity with a unique name and a 32-character password column. setPlainPassword
 * stores the md5 hex of plain text, while setPassword stores whatever string it is given
 * unchanged.
 */
package com.valmevo.central.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * An admin login. The password is kept as the md5 hex of the plain text.
 */
@Entity
public class Login {

	public enum Status {
		ACTIVE,
		DISABLED,
		PENDING
	}

	private int id;
	private String name;
	private String password;
	private Status status;

	@Id
	@GeneratedValue
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Column(length = 60, unique = true)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(length = 32)
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * md5Hex returns 32 hex characters, which exactly fills the password column.
	 */
	public void setPlainPassword(String plainPassword) {
		this.password = DigestUtils.md5Hex(plainPassword);
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
}
