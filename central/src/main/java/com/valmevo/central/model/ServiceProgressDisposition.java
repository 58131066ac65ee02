/*
 * Holds the outcome of a progress: a code and a type, the fare as text, toll, surcharge, tip and
 * total as ints, a tip type, an authorization number and a merchant id.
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
public class ServiceProgressDisposition {

	private int id;
	private ServiceProgressCode code;
	private ServiceProgressType type;
	private String fare;
	/**
	 * Primitive ints default to 0, so an unset toll, surcharge, tip or total is stored the same as
	 * a real zero.
	 */
	private int toll;
	private int surcharge;
	private int tip;
	private int total;
	private String tipType;
	private String authNum;
	private String merchantId;
	
	@Id
	@GeneratedValue
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Code is null when none was reported. persistMessage then logs an empty code, and isDup uses
	 * its three-parameter query without the code.
	 */
	@Column(length = 250)
	public ServiceProgressCode getCode() {
		return code;
	}
	
	public void setCode(ServiceProgressCode code) {
		this.code = code;
	}

	/**
	 * Stored by ordinal, like code.
	 */
	@Column(length = 250)
	public ServiceProgressType getType() {
		return type;
	}
	
	public void setType(ServiceProgressType type) {
		this.type = type;
	}

	/**
	 * Fare is text while toll, surcharge, tip and total are ints; nothing here derives total from
	 * the others.
	 */
	@Column(length = 25)
	public String getFare() {
		return fare;
	}
	
	public void setFare(String fare) {
		this.fare = fare;
	}

	@Column
	public int getToll() {
		return toll;
	}
	
	public void setToll(int toll) {
		this.toll = toll;
	}
	
	@Column
	public int getSurcharge() {
		return surcharge;
	}
	
	public void setSurcharge(int surcharge) {
		this.surcharge = surcharge;
	}
	
	@Column
	public int getTip() {
		return tip;
	}
	
	public void setTip(int tip) {
		this.tip = tip;
	}
	
	@Column
	public int getTotal() {
		return total;
	}
	
	public void setTotal(int total) {
		this.total = total;
	}
	
	/**
	 * No length is given, so tipType gets JPA's default column length of 255.
	 */
	@Column
	public String getTipType() {
		return tipType;
	}
	
	public void setTipType(String tipType) {
		this.tipType = tipType;
	}

	@Column(length = 250)
	public String getAuthNum() {
		return authNum;
	}

	public void setAuthNum(String authNum) {
		this.authNum = authNum;
	}

	@Column(length = 100)
	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	
}
