/*
 * Picks one fleet to serve a caller's latitude and longitude and returns that fleet's dispatch
 * details as an XML string for the xml view. Candidates pass three filters in turn: the
 * fleet-service query, a great-circle distance under 100 miles from the fleet's centre, and a
 * point-in-polygon test against the fleet's stored GPS outline. When several fleets match, a valid
 * promo code can pick its own fleet; otherwise the lowest ride count wins. The chosen fleet's ride
 * count is then incremented and saved, so repeated requests spread across fleets that match
 * equally. Each no-fleet path returns the same XML with empty elements.
 */
package com.valmevo.central.web;

import com.spatial4j.core.context.jts.JtsSpatialContext;
import com.spatial4j.core.shape.SpatialRelation;
import com.spatial4j.core.shape.jts.JtsGeometry;
import com.spatial4j.core.shape.jts.JtsPoint;
import com.valmevo.central.impl.hibernate.FleetService;
import com.valmevo.central.impl.hibernate.PromoService;
import com.valmevo.central.model.Fleet;
import com.valmevo.central.model.FleetGPS;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class DispatchLocatorController {
	private static final Logger LOG = Logger.getLogger(DispatchLocatorController.class);
	
	@Autowired private FleetService fleetService;
	@Autowired private PromoService promoService;

	@RequestMapping("/dispatch/locator")
	@Transactional
	public ModelAndView getDispatchUrl(
			String lat, String lon, String promo_code) throws NoSuchAlgorithmException, 
			NoSuchPaddingException, IOException, InvalidKeyException, IllegalBlockSizeException, 
			BadPaddingException {

		// Returned on every path that finds no fleet. It is an XML reply whose elements are all
		// empty.
		String err = "<data>" +
				"<fleet-code></fleet-code>" +
				"<redfin-user></redfin-user>" +
				"<redfin-pass></redfin-pass>" +
				"<surcharge></surcharge>" +
				"<dispatch-url></dispatch-url>" +
		"</data>";
		// Missing or empty coordinates end the request before any query is made.
		if (StringUtils.isEmpty(lat) || StringUtils.isEmpty(lon)) {
			LOG.info("[DispLocator] No fleet found to service requested lat/lon: (" +  lat + "," + lon + ")");
			return new ModelAndView("xml", "response", err);
		}
		
		// search by fleet center first to identify nearby fleets
		List<Fleet> fleets = fleetService.getFleetsWithinLatLong(lat, lon);
		LOG.info("[DispLocator] There are " + fleets.size() + " fleets within 1 degree of requested lat/lon: (" + lat + "," + lon + ")");
		
		if (fleets.size() == 0) {
			LOG.info("[DispLocator] No fleet found to service requested lat/lon: (" +  lat + "," + lon + ")");
			return new ModelAndView("xml", "response", err);
		}
		
		ArrayList<Fleet> remaining = new ArrayList<Fleet>();
		ArrayList<Fleet> matching = new ArrayList<Fleet>();
		// Parsing happens only after the query. A value that is not a number throws
		// NumberFormatException here instead of producing the empty reply.
		double person_lat = Double.parseDouble(lat);
		double person_lon = Double.parseDouble(lon);
		
		// this loop narrows our list of 1 degree fleets to only those within a 100 mile distance
		for (Fleet fleet : fleets)
		{
			double distance = distanceCalc(fleet.getCenter_lat(), fleet.getCenter_lon(), person_lat, person_lon);
			// 100 miles is about 1.45 degrees of latitude, since one degree is about 69.1 miles. A
			// fleet whose centre lies farther than that due north or south is dropped.
			if (distance < 100) {
				remaining.add(fleet);
			} 
		}
		
		LOG.info("[DispLocator] There are " + remaining.size() + " fleets within 100 mi of lat/lon: (" +  person_lat + "," + person_lon + ")");
		if (remaining.size() == 0) {
			return new ModelAndView("xml", "response", err);
		}
		
		// will narrow this further by checking that user location is within fleet service area
		for (Fleet fleet : remaining) 
		{
            // Both lists are filled together from the same points, so they have the same length
            // and index i of each forms one vertex.
            ArrayList<Double> lats = new ArrayList<Double>();
            ArrayList<Double> lons = new ArrayList<Double>();
            List<FleetGPS> gps = fleet.getGps_points();
			for (FleetGPS fg : gps) {
				lats.add(fg.getLat());
				lons.add(fg.getLon());
			}		
			
			// A fleet with no GPS points gets only a warning and is never added to matching.
			if (lats.size() < 1 || lons.size() < 1){		
				LOG.warn("[DispLocator] Fleet " + fleet.getName() + " does not have a service area configured in fleet_gps table." );
			}
			else if (spatial4j_in_polygon(person_lat, person_lon, lats, lons))	{		
				LOG.info("[DispLocator] Fleet " + fleet.getName() + " does service lat/lon: (" +  person_lat + "," + person_lon + ")");
				matching.add(fleet);
			} else {
				LOG.info("[DispLocator] Fleet " + fleet.getName() + " does not service lat/lon: (" +  person_lat + "," + person_lon + ")");
			}
		}	
		
		// have our list of matching fleets. the next section figures out which 1 fleet from that list to return
		Fleet fleet = null;
		// Starts at Integer.MAX_VALUE so the lowest-ride loop takes the first fleet unless that
		// fleet's count is itself MAX_VALUE.
		int rides = Integer.MAX_VALUE;
		
		if (matching.size() == 0) {
			LOG.info("[DispLocator] No fleet found to service lat/lon: (" + person_lat + "," + person_lon + ")");
			return new ModelAndView("xml", "response", err);
		} else if (matching.size() == 1) {
			fleet = matching.get(0);
			rides = fleet.getRideCount();
			LOG.info("[DispLocator] Only fleet " + fleet.getName() + " does service lat/lon: (" + person_lat + "," + person_lon + ")");
		} else {
			LOG.info("[DispLocator] There are " + matching.size() + " fleets which service lat/lon: (" +  person_lat + "," + person_lon + ")");
			// The promo code is considered only when several fleets match, and only if
			// promoService reports a count of exactly one for it. With a single match the code is
			// ignored.
			if (promo_code != null && promo_code.length() > 0 && promoService != null && promoService.getCount(promo_code) == 1) {
				Fleet promoFleet = fleetService.getFleetByPromoCode(promo_code);
				if (promoFleet != null) {
					// This check relies on Fleet's equals. A promo fleet outside the matching list
					// leaves fleet null, so the ride-count choice below decides.
					if (matching.contains(promoFleet)) {
						fleet = promoFleet;
						rides = fleet.getRideCount();
						LOG.info("[DispLocator] Fleet " + promoFleet.getName() + " accepts promo code '" + promo_code + 
							"' and does service lat/lon: (" + person_lat + "," + person_lon + ").");
					} else {
						LOG.info("[DispLocator] Fleet " + promoFleet.getName() + " accepts promo code '" + promo_code + 
								"' but does not service lat/lon: (" + person_lat + "," + person_lon + ").");
					}
				} else {
					LOG.info("[DispLocator] No fleet accepts promo code '" + promo_code + "'.");
				}
			}
			// find the fleet with the lowest ride count that services area
			if (fleet == null) {
				// The strict less-than keeps the earlier fleet on ties. Counts 5, 3, 3 choose the
				// second fleet, with rides ending at 3.
				for (Fleet f : matching) {
					if (f.getRideCount() < rides) {
						LOG.info("[DispLocator] Fleet " + f.getName() + " has a lower ride count (" + 
								f.getRideCount() + ") than the current max (" + rides + "). Updating fleet choice.");
						rides = f.getRideCount();
						fleet = f;
					} else {
						LOG.info("[DispLocator] Fleet " + f.getName() + " does not have a lower ride count (" + 
								f.getRideCount() + ") than the current max (" + rides + "). Skipping fleet.");
					}
				}
			}
		}
		
		// fleet stays null only if every matching fleet has a ride count of Integer.MAX_VALUE.
		if (fleet != null) {
			//fleet chosen. increment that fleet's ride count by 1 and return
			rides++;
			fleet.setRideCount(rides);
			fleetService.updateFleet(fleet);
			LOG.info("[DispLocator] Fleet '" + fleet.getName() + "' found to service lat/lon: (" +  
					lat + "," + lon + "), returning dispatch url: '" + fleet.getDispatchServerUrl() + "'");
			return new ModelAndView("xml", "response", generateXml(fleet));
		} 
		//wasn't able to find a fleet. This shouldn't happen but just in case, return the empty response
		LOG.info("[DispLocator] No fleet found to service requested lat/lon: (" +  lat + "," + lon + ")");
		return new ModelAndView("xml", "response", err);
	}
	
	/**
	 * Builds the success reply. Text values go through escapeXml so characters such as & and <
	 * cannot break the markup.
	 */
	private String generateXml(Fleet fleet) {
		StringBuilder sb = new StringBuilder();
		sb.append("<data>");
		sb.append("<fleet-code>" + StringEscapeUtils.escapeXml(fleet.getPrefix()) + "</fleet-code>");
		sb.append("<fleet-name>" + StringEscapeUtils.escapeXml(fleet.getName()) + "</fleet-name>");
		sb.append("<redfin-user>" + StringEscapeUtils.escapeXml(fleet.getRedFinUserName()) + "</redfin-user>");
		sb.append("<redfin-pass>" + StringEscapeUtils.escapeXml(fleet.getRedFinPassword()) + "</redfin-pass>");
		// A null surcharge appears as the text null, because string concatenation renders null
		// that way.
		sb.append("<surcharge>" + fleet.getCreditCardSurcharge() + "</surcharge>");
		sb.append("<dispatch-url>" + StringEscapeUtils.escapeXml(fleet.getDispatchServerUrl()) + "</dispatch-url>");
		sb.append("</data>");
		return sb.toString();
	}
	
	/*calculates the distance between 2 lat/lon pairs in miles (returns double)
	  using the Haversine formula - calculate the great-circle distance between
	  two points - that is, the shortest distance over the earth's surface */
	private double distanceCalc(double fleetLat, double fleetLon, double personLat, double personLon) {
		int earth_radius = 3959; // earth's radius, same units as output variable (miles)
		double dLat = Math.toRadians(personLat - fleetLat);
		double dLon = Math.toRadians(personLon - fleetLon);
		double lat1 = Math.toRadians(personLat);
		double lat2 = Math.toRadians(fleetLat);
		double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
		        Math.sin(dLon/2) * Math.sin(dLon/2) *
		        Math.cos(lat1) * Math.cos(lat2); 
		// Worked example: points one degree of latitude apart give dLat ≈ 0.017453 rad, a ≈
		// 7.615e-5 and c ≈ 0.017453, so the distance is about 69.1 miles.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)); 
		return earth_radius * c;
	} 
	
	/**
	 * Tests whether the point lies in the polygon given by the paired lat/lon lists. The vertices
	 * are written as WKT, parsed by Spatial4j's JTS-backed geographic context, and the resulting
	 * shape is asked how it relates to the point.
	 */
	public boolean spatial4j_in_polygon(double latitude, double longitude, ArrayList<Double> lat_array, ArrayList<Double> long_array) 
	{
		JtsSpatialContext ctx = JtsSpatialContext.GEO;

		// "poly" is built as WKT: MULTIPOLYGON (((X Y, X Y, X Y, X Y))) with X = longitude, Y = latitude
		String poly = "";
		String temp = "";
		
		// Rounds the point to 6 decimals, half up. Going through Double.toString makes the
		// BigDecimal start from the printed value rather than the exact binary fraction; for
		// example, 43.6532249 becomes 43.653225.
		BigDecimal la = new BigDecimal(Double.toString(latitude));
		la = la.setScale(6, BigDecimal.ROUND_HALF_UP); // round to 6 decimals
		latitude = la.doubleValue();
		BigDecimal lo = new BigDecimal(Double.toString(longitude));
		lo = lo.setScale(6, BigDecimal.ROUND_HALF_UP);
		longitude = lo.doubleValue();
			
		// build the polygon's coordinate list from the fleet's GPS points
		for (int i = 0; i < lat_array.size(); i++)
		{
			// Every vertex except the last gets a trailing comma. WKT puts longitude first, so
			// lats [45.0, 46.0] and lons [-75.0, -76.0] give "-75.0 45.0, -76.0 46.0".
			if (i == lat_array.size() - 1) {
				temp = String.valueOf(long_array.get(i)) + " " + String.valueOf(lat_array.get(i));
			} else {
				temp = String.valueOf(long_array.get(i)) + " " + String.valueOf(lat_array.get(i)) + ", ";
			}
			poly = poly + temp;
		}
		
		// WKT rings must end on their first vertex, and no closing point is appended here. The
		// stored GPS points must therefore already repeat the first point at the end.
		poly = "MULTIPOLYGON (((" + poly + ")))";
		
		JtsGeometry jtsGeom = (JtsGeometry) ctx.readShape(poly);
		// makePoint takes x then y, so longitude comes before latitude, matching the vertex order.
		JtsPoint point = (JtsPoint) ctx.makePoint(longitude, latitude);
		SpatialRelation relation = jtsGeom.relate(point);
		
		// Only CONTAINS counts as a hit; any other relation returns false.
		if (relation == SpatialRelation.CONTAINS) {
			return true;
		} 
		
		return false;
	}	
}
