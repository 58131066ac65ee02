/*
 * Takes the leading two to four uppercase letters of a vehicle number followed by digits: "AB123"
 * gives "AB", while "ABCDE1" or "AB12x" throws IllegalArgumentException.
 */
package com.valmevo.central.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FleetUtil {

	public static final Pattern FLEET_PREFIX_PATTERN = Pattern.compile("^([A-Z]{2,4})[0-9]+");
	
	public static String getPrefix(String vehicleNo) {
		Matcher m = FLEET_PREFIX_PATTERN.matcher(vehicleNo);
		if ( ! m.matches()) {
			throw new IllegalArgumentException();
		}
		return m.group(1);
	}
}
