package com.valmevo.central.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * The id is assigned, not generated, and must match the owning ServiceProgress id, since that link
 * joins on primary key.
 */
@Entity
public class Voucher {
	
	private int id;
	private String voucherUsed;
	private String voucherNumber;
	
	@Id
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Kept as text of at most 10 characters.
	 */
	@Column(length = 10)
	public String getVoucherUsed() {
		return voucherUsed;
	}
	
	public void setVoucherUsed(String voucherUsed) {
		this.voucherUsed = voucherUsed;
	}
	
	@Column(length = 25)
	public String getVoucherNumber() {
		return voucherNumber;
	}
	
	public void setVoucherNumber(String voucherNumber) {
		this.voucherNumber = voucherNumber;
	}
}
