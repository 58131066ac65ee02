/*
 * Holds the latest DevicePosition for each device id in a map. updatePosition replaces any earlier
 * position with the same id, and getAllPositions returns a new list of the current values in no
 * set order.
 */
package com.valmevo.central.web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceManager {
	private Map<String, DevicePosition> positions = new HashMap<String, DevicePosition>();
	
	public DevicePosition getPosition(String deviceId) {
		return positions.get(deviceId);
	}
	
	public void updatePosition(DevicePosition position) {
		positions.put(position.getDeviceId(), position);
	}
	
	public List<DevicePosition> getAllPositions() {
		return new ArrayList<DevicePosition>(positions.values());
	}
	
	public void deletePosition(String deviceId) {
		positions.remove(deviceId);
	}
	
	public void deleteAllPositions() {
		positions.clear();
	}
}
