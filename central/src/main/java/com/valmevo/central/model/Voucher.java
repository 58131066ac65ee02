/*
 * JPA entity recording whether a voucher was used and its number, both as short strings. Getter
 * annotations give property access, and the id is assigned on persist.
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
public class Voucher {
	
	private int id;
	private String voucherUsed;
	private String voucherNumber;
	
	@Id
	@GeneratedValue
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Kept as a string of at most 10 characters, not a boolean.
	 */
	@Column(length = 10)
	public String getVoucherUsed() {
		return voucherUsed;
	}
	
	public void setVoucherUsed(String voucherUsed) {
		this.voucherUsed = voucherUsed;
	}
	
	/**
	 * At most 25 characters are stored for a voucher number.
	 */
	@Column(length = 25)
	public String getVoucherNumber() {
		return voucherNumber;
	}
	
	public void setVoucherNumber(String voucherNumber) {
		this.voucherNumber = voucherNumber;
	}
}
