/*
 * Exposes device positions as XML through DeviceManager: listing all, reading one, creating or
 * updating one from an XML body, and deleting one or all. Reads and writes wrap their result in
 * DevicePositions for the "xml" view, while deletes answer with plain text bodies.
 */
package com.valmevo.central.web;

import java.io.IOException;
import java.io.StringReader;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

import net.fentevio.util.SimpleDomElement;
import net.fentevio.util.SimpleDomParser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class PositionController {

	/**
	 * Set through setter injection below.
	 */
	private DeviceManager manager;

	@Autowired
	public void setDeviceManager(DeviceManager manager) {
		this.manager = manager;
	}

	@RequestMapping(value="/positions", method=RequestMethod.GET)
	public ModelAndView getAllDevicePositions() {
		return new ModelAndView("xml", "response", new DevicePositions(manager.getAllPositions()));
	}

	@RequestMapping(value="/devices/{deviceId}/position", method=RequestMethod.GET)
	public ModelAndView getDevicePosition(@PathVariable String deviceId) {
		DevicePosition position = manager.getPosition(deviceId);
		// An unknown device does not produce 404; a DevicePosition built from fixed literal values
		// and the requested id is returned instead.
		if (position == null)
			position = new DevicePosition("Foo", deviceId, "12345", "12345");
		return new ModelAndView("xml", "response", new DevicePositions(position));
	}

	@RequestMapping(value="/devices/{deviceId}/position", method=RequestMethod.PUT)
	public ModelAndView setDevicePosition(@PathVariable String deviceId, @RequestBody String body) throws IOException {
		SimpleDomParser parser = new SimpleDomParser();
		// Only the child elements latitude, longitude and, for a new device, device-name are read
		// from the parsed body.
		SimpleDomElement xml = parser.parse(new StringReader(body));
		DevicePosition position = manager.getPosition(deviceId);
		// An existing position is changed in place and gets a fresh lastUpdate; any device-name in
		// the body is ignored on this path.
		if (position != null) {
			//update
			position.setLatitude(xml.getChildText("latitude"));
			position.setLongitude(xml.getChildText("longitude"));
			position.setLastUpdate(new Date());
		} else {
			//insert
			position = new DevicePosition(
					xml.getChildText("device-name"), 
					deviceId, 
					xml.getChildText("latitude"), 
					xml.getChildText("longitude"));
		}
		// Called on both paths, so the manager receives new positions as well as changed existing
		// ones.
		manager.updatePosition(position);
		return new ModelAndView("xml", "response", new DevicePositions(position));
	}

	@RequestMapping(value="/devices/{deviceId}",method=RequestMethod.DELETE)
	@ResponseBody
	public String deleteDevice(@PathVariable String deviceId, HttpServletResponse response) {
		DevicePosition position = manager.getPosition(deviceId);
		// This lookup decides between 200 with DELETED and 404 with DEVICE NOT FOUND as the plain
		// text body.
		if (position != null) {
			manager.deletePosition(deviceId);
			return "DELETED";
		} else {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return "DEVICE NOT FOUND";
		}
	}

	@RequestMapping(value="/devices",method=RequestMethod.DELETE)
	@ResponseBody
	public String deleteAllDevices(HttpServletResponse response) {
		// Answers ALL DELETED whether or not any positions existed.
		manager.deleteAllPositions();
		return "ALL DELETED";
	}

}
