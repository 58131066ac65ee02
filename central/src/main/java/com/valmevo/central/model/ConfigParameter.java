package com.valmevo.central.model;

/**
 * One named value of a vehicle's configuration.
 */
public class ConfigParameter {

	private String name;
	private String value;

	public ConfigParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
