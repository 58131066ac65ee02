/*
 * Serves JSON create, read, update and delete of vehicles scoped by a fleet path segment, each
 * handler in a Spring transaction using the inherited query, get, save and delete helpers. Request
 * bodies are parsed into a JSONObject and copied onto an entity by readVehicle. Every response
 * goes through writeSuccess, which wraps the affected vehicles in an envelope.
 */
package com.valmevo.central.web;

import com.valmevo.central.impl.hibernate.HibernateSupport;
import com.valmevo.central.impl.hibernate.PagingContext;
import com.valmevo.central.model.Fleet;
import com.valmevo.central.model.Vehicle;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.json.JSONWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class VehicleController extends HibernateSupport {
	
	private static final Logger LOG = LoggerFactory.getLogger(VehicleController.class);
	
	public VehicleController() {
	}

	/**
	 * Returns vehicles whose fleet_name column equals the path value, bound as the single query
	 * parameter, with paging applied to the query.
	 */
	@RequestMapping(value = "/vehicles/data/{fleet}", method = RequestMethod.GET)
	@Transactional(readOnly=true)
	public void writeVehiclesData(PagingContext paging, HttpServletResponse response, @PathVariable("fleet") String fleet) throws IOException, JSONException {
		List<Vehicle> vehicles = queryList(paging, "from Vehicle where fleet_name = ?", fleet);

		writeSuccess(response, vehicles);
	}

	@RequestMapping(value = "/vehicles/data/{fleet}", method = RequestMethod.POST)
	@Transactional
	public void insertVehicle(HttpServletRequest request, HttpServletResponse response, @PathVariable("fleet") String fleet) throws IOException, JSONException {
		// The path value is used both as the Fleet prefix for the link and as the stored fleet
		// name.
		Fleet fleet_obj = queryUniqueResult("from Fleet where prefix = ?", fleet);
		JSONObject json = new JSONObject(new JSONTokener(request.getReader()));
		Vehicle vehicle = new Vehicle();
		readVehicle(json, vehicle);
		// Runs after readVehicle so the path value replaces any fleetName sent in the body.
		vehicle.setFleetName(fleet);
		vehicle.setFleet(fleet_obj);

		save(vehicle);

		writeSuccess(response, Collections.singletonList(vehicle));
	}

	@RequestMapping(value = "/vehicles/data/{fleet}/{id}", method = RequestMethod.PUT)
	@Transactional
	public void updateVehicle(HttpServletRequest request, HttpServletResponse response, @PathVariable int id) throws IOException, JSONException {
		
		JSONObject json = new JSONObject(new JSONTokener(request.getReader()));
		// The body id must equal the path id or the handler throws before loading anything; a
		// missing id throws JSONException from getInt.
		if (json.getInt("id") != id) {
			throw new IllegalStateException();
		}
		Vehicle vehicle = get(Vehicle.class, id);
		// The fleet path segment is not bound in this handler, so fleetName comes from the body.
		readVehicle(json, vehicle);

		writeSuccess(response, Collections.singletonList(vehicle));
	}

	@RequestMapping(value = "/vehicles/data/{fleet}/{id}", method = RequestMethod.DELETE)
	@Transactional
	public void deleteVehicle(HttpServletRequest request, HttpServletResponse response, @PathVariable int id) throws IOException, JSONException {
		Vehicle vehicle = get(Vehicle.class, id);
		delete(vehicle);
		
		// A deletion answers with total 0 and an empty data array.
		writeSuccess(response, Collections.<Vehicle>emptyList());
	}

	private void writeSuccess(HttpServletResponse response, List<Vehicle> vehicles) throws IOException, JSONException {
		response.setContentType("application/json");
		JSONWriter json = new JSONWriter(response.getWriter());
		json.object();
		// success is the string "true", not a boolean. total is the list size, so a paged read
		// returning 25 rows reports 25.
		json.key("success").value("true");
		json.key("total").value(vehicles.size());
		json.key("data").array();
		for (Vehicle vehicle : vehicles) {
			writeVehicle(json, vehicle);
		}
		json.endArray();
		json.endObject();
	}

	private void writeVehicle(JSONWriter json, Vehicle vehicle) throws JSONException {
		json.object();
		json.key("id").value(vehicle.getId());
		json.key("fleetName").value(vehicle.getFleetName());
		json.key("vehicleNo").value(vehicle.getVehicleNo());
		json.key("driverName").value(vehicle.getDriverName());
		json.key("roamPayUserName").value(vehicle.getRoamPayUserName());
		json.key("roamPayPassword").value(vehicle.getRoamPayPassword());
		json.key("roamPayActivationCode").value(vehicle.getRoamPayActivationCode());
		json.endObject();
	}

	/**
	 * Every key is required. A missing key throws JSONException, and the setters before it have
	 * already been applied to the entity.
	 */
	private void readVehicle(JSONObject json, Vehicle vehicle) throws JSONException {
		vehicle.setFleetName(json.getString("fleetName"));
		vehicle.setVehicleNo(json.getString("vehicleNo"));
		vehicle.setDriverName(json.getString("driverName"));
		vehicle.setRoamPayUserName(json.getString("roamPayUserName"));
		vehicle.setRoamPayPassword(json.getString("roamPayPassword"));
		vehicle.setRoamPayActivationCode(json.getString("roamPayActivationCode"));
	}


}
