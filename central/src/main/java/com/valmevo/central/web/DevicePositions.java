/*
 * Holds a list of positions for getDevicePosition. The single-position constructor wraps it in an
 * immutable one-element list, while the list constructor stores the given list itself.
 */
package com.valmevo.central.web;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DevicePositions {
	private List positions;
	
	public DevicePositions() {
		positions = new ArrayList(); 
	}
	
	public DevicePositions(List positions) {
		this.positions = positions;
	}
	
	public DevicePositions(DevicePosition position) {
		positions = Collections.singletonList(position);
	}
	
	public List getDevicePosition() {
		return positions;
	}
}
