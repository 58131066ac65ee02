/*
 * A progress report from a device. It holds a generated id, a free-text progressId, a timestamp,
 * and one-to-one links to its disposition, card, device, rating, phone location, cab info and
 * voucher, each through a join column on this table. Every link cascades all operations, so saving
 * a progress through PersistanceService.saveServiceProgress also saves each linked row, and
 * deleting it deletes them. When PersistanceService logs a progress or checks it for duplicates,
 * it reads progressId, the device's deviceId and the disposition's code.
 */
package com.valmevo.central.model;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

@Entity
public class ServiceProgress {

	private int id;
	private String progressId;
	private Date progressTimestamp;
	private ServiceProgressDisposition progressDisposition;
	private Device device;
	private ServiceProgressRating progressRating;
	private Card card;
	private PhoneLocation phoneLocation;
	private CabInfo cabInfo;
	private Voucher voucher;

	@Id
	@GeneratedValue
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Free text up to 500 characters, separate from the generated numeric id.
	 */
	@Column(length = 500)
	public String getProgressId() {
		return progressId;
	}

	public void setProgressId(String progressId) {
		this.progressId = progressId;
	}

	@Column
	public Date getProgressTimestamp() {
		return progressTimestamp;
	}

	public void setProgressTimestamp(Date progressTimestamp) {
		this.progressTimestamp = progressTimestamp;
	}

	/**
	 * PersistanceService calls getProgressDisposition().getCode() without a null check, so a
	 * progress must have a disposition before it is logged or checked for duplicates.
	 */
	@OneToOne(cascade = {CascadeType.ALL})
	@JoinColumn
	public ServiceProgressDisposition getProgressDisposition() {
		return progressDisposition;
	}

	public void setProgressDisposition(ServiceProgressDisposition progressDisposition) {
		this.progressDisposition = progressDisposition;
	}

	@OneToOne(cascade = {CascadeType.ALL})
	@JoinColumn
	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
	}

	/**
	 * persistMessage and isDup read getDevice().getDeviceId(), so device must be set first.
	 * Because of cascade ALL, deleting the progress also deletes this Device row.
	 */
	@OneToOne(cascade = {CascadeType.ALL})
	@JoinColumn
	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	/**
	 * A rating can also be saved on its own through saveRating; once it is linked here, the
	 * cascade saves it together with the progress.
	 */
	@OneToOne(cascade = {CascadeType.ALL})
	@JoinColumn
	public ServiceProgressRating getProgressRating() {
		return progressRating;
	}

	public void setProgressRating(ServiceProgressRating progressRating) {
		this.progressRating = progressRating;
	}

	@OneToOne(cascade = {CascadeType.ALL})
	@JoinColumn
	public PhoneLocation getPhoneLocation() {
		return phoneLocation;
	}

	public void setPhoneLocation(PhoneLocation phoneLocation) {
		this.phoneLocation = phoneLocation;
	}

	@OneToOne(cascade = {CascadeType.ALL})
	@JoinColumn
	public CabInfo getCabInfo() {
		return cabInfo;
	}

	public void setCabInfo(CabInfo cabInfo) {
		this.cabInfo = cabInfo;
	}

	@OneToOne(cascade = {CascadeType.ALL})
	@JoinColumn
	public Voucher getVoucher() {
		return voucher;
	}

	public void setVoucher(Voucher voucher) {
		this.voucher = voucher;
	}

}
