/*
 * JPA entity for one fleet: its identity and address, dispatch and hub endpoints,
 * payment-processor settings and credentials, card surcharge, map centre, a ride counter, and four
 * one-to-many collections. Because @Id sits on a getter, the provider uses property access, so
 * every getter/setter pair is a mapped column and the getter name, not the field name, sets the
 * property name. The collections are owned by the child entities through their "fleet" property.
 * Only the parameters cascade from the fleet.
 */
package com.valmevo.central.model;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

@Entity
public class Fleet {

	/**
	 * Stays 0 until the entity is persisted; the provider then assigns it through setId.
	 */
	private int id;
	private String prefix;
	private String name;
	private String addressLine1;
	private String addressLine2;
	private String addressLine3;
	private String dispatchServerUrl;
	private String paymentProcessor;
	private String monerisStoreId;
	private String monerisApiToken;
	private String redFinUserName;
	private String redFinPassword;
	private double center_lat;
	private double center_lon;
	private int ride_count;

	private BigDecimal creditCardSurcharge;

	private String hubAddress;
	private Integer hubPort;

	private List<FleetParameter> parameters;
	private List<Vehicle> vehicles;
	private List<FleetGPS> gps_points;
	private List<PromoCode> promo_codes;

	/**
	 * Placing these annotations on the getter, not the field, selects property access for the
	 * whole entity, so an added getter becomes a column unless it is marked otherwise.
	 */
	@Id
	@GeneratedValue
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Length 4 fits any prefix FleetUtil.getPrefix can return, since its pattern captures two to
	 * four letters.
	 */
	@Column(length = 4)
	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	@Column(length = 60)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(length = 120)
	public String getAddressLine1() {
		return addressLine1;
	}

	public void setAddressLine1(String address) {
		this.addressLine1 = address;
	}

	@Column(length = 120)
	public String getAddressLine2() {
		return addressLine2;
	}

	public void setAddressLine2(String address) {
		this.addressLine2 = address;
	}

	@Column(length = 120)
	public String getAddressLine3() {
		return addressLine3;
	}

	public void setAddressLine3(String address) {
		this.addressLine3 = address;
	}

	@Column(length = 240)
	public String getDispatchServerUrl() {
		return dispatchServerUrl;
	}

	public void setDispatchServerUrl(String dispatchServerUrl) {
		this.dispatchServerUrl = dispatchServerUrl;
	}

	@Column(length = 30)
	public String getPaymentProcessor() {
		return paymentProcessor;
	}

	public void setPaymentProcessor(String paymentProcessor) {
		this.paymentProcessor = paymentProcessor;
	}

	@Column(length = 30)
	public String getMonerisStoreId() {
		return monerisStoreId;
	}

	public void setMonerisStoreId(String monerisStoreId) {
		this.monerisStoreId = monerisStoreId;
	}

	@Column(length = 30)
	public String getMonerisApiToken() {
		return monerisApiToken;
	}

	public void setMonerisApiToken(String monerisApiToken) {
		this.monerisApiToken = monerisApiToken;
	}

	@Column(length = 30)
	public String getRedFinUserName() {
		return redFinUserName;
	}

	public void setRedFinUserName(String redFinUserName) {
		this.redFinUserName = redFinUserName;
	}

	@Column(length = 30)
	public String getRedFinPassword() {
		return redFinPassword;
	}

	public void setRedFinPassword(String redFinPassword) {
		this.redFinPassword = redFinPassword;
	}

	/**
	 * Precision 5 with scale 2 allows at most three digits before the point, so 2.5 is stored as
	 * 2.50 and 999.99 is the largest value.
	 */
	@Column(precision = 5, scale = 2)
	public BigDecimal getCreditCardSurcharge() {
		return creditCardSurcharge;
	}

	public void setCreditCardSurcharge(BigDecimal creditCardSurcharge) {
		this.creditCardSurcharge = creditCardSurcharge;
	}

	@Column(length = 45)
	public String getHubAddress() {
		return hubAddress;
	}

	public void setHubAddress(String hubAddress) {
		this.hubAddress = hubAddress;
	}

	/**
	 * A wrapper type, so a fleet with no hub port keeps null rather than 0.
	 */
	public Integer getHubPort() {
		return hubPort;
	}

	public void setHubPort(Integer hubPort) {
		this.hubPort = hubPort;
	}

	public double getCenter_lat() {
		return center_lat;
	}

	public void setCenter_lat(double center_lat) {
		this.center_lat = center_lat;
	}

	public double getCenter_lon() {
		return center_lon;
	}

	public void setCenter_lon(double center_lon) {
		this.center_lon = center_lon;
	}

	/**
	 * The mapped property is "rideCount", taken from this getter; the field's ride_count spelling
	 * plays no part in the mapping.
	 */
	public int getRideCount() {
		return ride_count;
	}

	public void setRideCount(int ride_count) {
		this.ride_count = ride_count;
	}

	/**
	 * FleetParameter holds the foreign key through its fleet property. CascadeType.ALL makes
	 * persist, merge and remove on the fleet apply to each listed parameter. Loaded lists are
	 * sorted by parameter name.
	 */
	@OneToMany(mappedBy = "fleet", cascade=CascadeType.ALL)
	@OrderBy("name")
	public List<FleetParameter> getParameters() {
		return parameters;
	}

	public void setParameters(List<FleetParameter> parameters) {
		this.parameters = parameters;
	}

	/**
	 * No cascade, so each Vehicle must be saved or deleted on its own, and its fleet property must
	 * be set for it to show up here. Sorted by vehicleNo.
	 */
	@OneToMany(mappedBy = "fleet")
	@OrderBy("vehicleNo")
	public List<Vehicle> getVehicles() {
		return vehicles;
	}

	public void setVehicles(List<Vehicle> vehicles) {
		this.vehicles = vehicles;
	}

	@OneToMany(mappedBy = "fleet")
	public List<FleetGPS> getGps_points() {
		return gps_points;
	}

	public void setGps_points(List<FleetGPS> points) {
		this.gps_points = points;
	}

	/**
	 * Sorted by code when loaded; like vehicles, promo codes are not cascaded from the fleet.
	 */
	@OneToMany(mappedBy = "fleet")
	@OrderBy("code")
	public List<PromoCode> getPromo_codes() {
		return promo_codes;
	}

	public void setPromo_codes(List<PromoCode> promo_codes) {
		this.promo_codes = promo_codes;
	}
}
