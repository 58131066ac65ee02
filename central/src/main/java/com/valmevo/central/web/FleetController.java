/*
 * Serves the fleet admin page and a JSON create, read, update and delete API over Fleet entities,
 * with each data handler running in a transaction. Reads run an HQL query ordered by prefix
 * through the inherited paging support. Writes parse a JSON body into a Fleet with readFleet and
 * persist it through the inherited save, get and delete methods. Every data handler answers
 * through writeSuccess, which wraps the affected fleets in one common envelope. readFleet and
 * writeFleet use the same key names, so a record written out can be posted back unchanged.
 */
package com.valmevo.central.web;

import com.valmevo.central.impl.hibernate.HibernateSupport;
import com.valmevo.central.impl.hibernate.PagingContext;
import com.valmevo.central.model.Fleet;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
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
import org.springframework.web.servlet.ModelAndView;

@Controller
public class FleetController extends HibernateSupport {
	
	private static final Logger LOG = LoggerFactory.getLogger(FleetController.class);
	
	@RequestMapping("/fleets")
	public ModelAndView showFleetsPage() {
		// Only resolves the "fleets" view name; the table data it shows is fetched separately from
		// /fleets/data.
		return new ModelAndView("fleets");
	}
	
	@RequestMapping(value="/fleets/data",method=RequestMethod.GET)
	@Transactional(readOnly=true)
	public void writeFleetsData(PagingContext paging, 
			HttpServletResponse response)
	throws IOException, JSONException {
		// Spring binds PagingContext from the request and it is handed to the inherited queryList
		// together with the HQL, so any paging limits are applied there rather than here.
		List<Fleet> fleets = queryList(paging, "from Fleet order by prefix");
		writeSuccess(response, fleets);
	}
	
	@RequestMapping(value="/fleets/data",method=RequestMethod.POST)
	@Transactional
	public void insertFleet(HttpServletRequest request, 
			HttpServletResponse response)
	throws IOException, JSONException {
		// The whole request body is parsed as one JSON object; a malformed body raises
		// JSONException before any Fleet is created.
		JSONObject json = new JSONObject(new JSONTokener(request.getReader()));
		Fleet fleet = new Fleet();
		// readFleet sets every field, so a body missing any expected key fails here and save is
		// never reached.
		readFleet(json, fleet);
		save(fleet);
		// The response echoes the fleet as a one-element list, written after save so it reflects
		// the entity at that point.
		writeSuccess(response, Collections.singletonList(fleet));
	}
	
	@RequestMapping(value="/fleets/data/{id}",method=RequestMethod.PUT)
	@Transactional
	public void updateFleet(HttpServletRequest request, 
			HttpServletResponse response,
			@PathVariable int id)
	throws IOException, JSONException {
		JSONObject json = new JSONObject(new JSONTokener(request.getReader()));
		// The id in the body must match the id in the URL, otherwise the request fails before
		// anything is loaded; for example PUT /fleets/data/7 with "id": 8 throws, and a body
		// without "id" makes getInt throw JSONException.
		if (json.getInt("id") != id)
			throw new IllegalStateException();
		Fleet fleet = get(Fleet.class, id);
		// Fields are overwritten on the loaded entity inside the transaction; as with insert, a
		// body missing any key throws JSONException.
		readFleet(json, fleet);
		writeSuccess(response, Collections.singletonList(fleet));
	}
	
	@RequestMapping(value="/fleets/data/{id}",method=RequestMethod.DELETE)
	@Transactional
	public void deleteFleet(HttpServletRequest request, 
			HttpServletResponse response,
			@PathVariable int id)
	throws IOException, JSONException {
		Fleet fleet = get(Fleet.class, id);
		delete(fleet);
		// An empty list produces total 0 and an empty data array as the delete reply.
		writeSuccess(response, Collections.emptyList());
	}
	
	private void writeSuccess(HttpServletResponse response, List<Fleet> fleets) 
	throws IOException, JSONException {
		// Builds {"success":"true","total":n,"data":[...]} straight onto the response writer;
		// success is the string "true", not a JSON boolean, and total is the number of fleets in
		// this list.
		response.setContentType("application/json");
		JSONWriter json = new JSONWriter(response.getWriter());
		json.object();
		json.key("success").value("true");
		json.key("total").value(fleets.size());
		json.key("data").array();
		for (Fleet fleet : fleets)
			writeFleet(json, fleet);
		json.endArray();
		json.endObject();
	}
	
	private void writeFleet(JSONWriter json, Fleet fleet) 
	throws JSONException {
		json.object();
		json.key("id").value(fleet.getId());
		json.key("prefix").value(fleet.getPrefix());
		json.key("name").value(fleet.getName());
		json.key("addressLine1").value(fleet.getAddressLine1());
		json.key("addressLine2").value(fleet.getAddressLine2());
		json.key("addressLine3").value(fleet.getAddressLine3());
		json.key("dispatchServerUrl").value(fleet.getDispatchServerUrl());
		json.key("hubAddress").value(fleet.getHubAddress());
		json.key("hubPort").value(fleet.getHubPort());
		json.key("paymentProcessor").value(fleet.getPaymentProcessor());
		json.key("monerisStoreId").value(fleet.getMonerisStoreId());
		json.key("monerisApiToken").value(fleet.getMonerisApiToken());
		json.key("redFinUserName").value(fleet.getRedFinUserName());
		json.key("redFinPassword").value(fleet.getRedFinPassword());
		json.key("centerLatitude").value(fleet.getCenter_lat());
		json.key("centerLongitude").value(fleet.getCenter_lon());
		// A null surcharge is sent as an empty string and a set one via toPlainString, so no
		// exponent notation appears; for example BigDecimal 1E+1 is sent as "10" and 2.50 as
		// "2.50".
		json.key("creditCardSurcharge").value(
				fleet.getCreditCardSurcharge() != null ?
						fleet.getCreditCardSurcharge().toPlainString()
						: "");
		json.endObject();
	}
	
	private void readFleet(JSONObject json, Fleet fleet) 
	throws JSONException {
		// getString and getInt throw JSONException when a key is absent, so the client must send
		// every field, even empty ones.
		fleet.setPrefix(json.getString("prefix"));
		fleet.setName(json.getString("name"));
		fleet.setAddressLine1(json.getString("addressLine1"));
		fleet.setAddressLine2(json.getString("addressLine2"));
		fleet.setAddressLine3(json.getString("addressLine3"));
		fleet.setDispatchServerUrl(json.getString("dispatchServerUrl"));
		fleet.setHubAddress(json.getString("hubAddress"));
		// hubPort must be convertible to an int, or JSONException is thrown.
		fleet.setHubPort(json.getInt("hubPort"));
		fleet.setPaymentProcessor(json.getString("paymentProcessor"));
		fleet.setMonerisStoreId(json.getString("monerisStoreId"));
		fleet.setMonerisApiToken(json.getString("monerisApiToken"));
		fleet.setRedFinUserName(json.getString("redFinUserName"));
		fleet.setRedFinPassword(json.getString("redFinPassword"));
		// Coordinates arrive as strings and are parsed here; "45.5" gives 45.5, while an empty or
		// non-numeric value throws NumberFormatException, which is not caught.
		fleet.setCenter_lat(Double.parseDouble(json.getString("centerLatitude")));
		fleet.setCenter_lon(Double.parseDouble(json.getString("centerLongitude")));
		String creditCardSurcharge = json.getString("creditCardSurcharge");
		try {
			// Blank input, including whitespace only, clears the surcharge to null, matching the
			// empty string writeFleet sends for null so an untouched record round-trips; "1.5"
			// becomes BigDecimal 1.5.
			if (!StringUtils.isBlank(creditCardSurcharge))
				fleet.setCreditCardSurcharge(new BigDecimal(creditCardSurcharge));
			else
				fleet.setCreditCardSurcharge(null);
		} catch (NumberFormatException e) {
			// The bad value is logged and the exception rethrown, so the request fails instead of
			// keeping the old surcharge.
			LOG.error("invalid value received for credit card surcharge: {}", creditCardSurcharge);
			throw e;
		}
	}
	
}
