package com.valmevo.central.model;

import java.util.List;

/**
 * The configuration sent to a vehicle's device.
 */
public class Configuration {

	private List<ConfigParameter> parameters;

	public Configuration(List<ConfigParameter> parameters) {
		this.parameters = parameters;
	}

	public List<ConfigParameter> getParameters() {
		return parameters;
	}
}
