/*
 * Looks up Fleet rows in several ways: by prefix, by name, by a promo code that points at a fleet,
 * or by a rough box around a coordinate. Each lookup uses the HQL helpers inherited from
 * HibernateSupport, so it runs in that class's current Hibernate session and needs one already
 * open. The single-row lookups return null when no row matches.
 */
package com.valmevo.central.impl.hibernate;

import com.valmevo.central.model.Fleet;
import com.valmevo.central.model.PromoCode;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Service for <code>Fleet</code> objects.
 */
public class FleetService extends HibernateSupport {

	private static final Logger LOG = Logger.getLogger(FleetService.class);

	public Fleet getFleetWithPrefix(String prefix) {
		return queryUniqueResult("from Fleet where prefix = ?", prefix); 
	}        

	public Fleet getFleetWithName(String name) {
		return queryUniqueResult("from Fleet where name = ?", name); 
	}
        
        /**
         * gets a list of fleets within a specific area by lat and lon
         * @param lat
         * @param lon
         * @return List<Fleet>
         */
	public List<Fleet> getFleetsWithinLatLong(String lat, String lon) {

                // Only the whole-degree part before the decimal point is used. A string with no
                // dot yields the whole string as part 0, and non-numeric text makes
                // Double.parseDouble throw NumberFormatException.
                String[] lat_parts = lat.split("\\.");
                String[] lon_parts =  lon.split("\\.");
                
                double i_lat = Double.parseDouble(lat_parts[0]);
                // For a non-negative degree the box runs from one degree below to almost two
                // above, and it is mirrored for a negative one. For example, "40.7" gives i_lat 40
                // and a box of 39 to 41.999999, while "-33.8" gives -33 and a box of -34.999999 to
                // -32.
                double start_lat = i_lat >= 0 ? i_lat - 1 : i_lat - 1.999999;
                double end_lat = i_lat >= 0 ? i_lat + 1.999999 : i_lat + 1;
                
                double i_lon = Double.parseDouble(lon_parts[0]);
                double start_lon;
                double end_lon;
                
                // The same rule applies to longitude; for example, "-73.9" gives i_lon -73 and a
                // box of -74.999999 to -72.
                if(i_lon >= 0){
                    start_lon = i_lon - 1;
                    end_lon = i_lon + 1.999999;
                }else{
                    end_lon = i_lon + 1;
                    start_lon = i_lon - 1.999999;
                }
                
                //for testing:
                String q = "FROM Fleet where center_lat between " + start_lat + " and " + end_lat +  " and center_lon between " + start_lon + " and " + end_lon;
                // The bounds are inlined only in this logged string. The query that actually runs
                // binds them as positional parameters 0 to 3, in the order start_lat, end_lat,
                // start_lon, end_lon.
                LOG.debug(q);
		return queryList(
                        "FROM Fleet where center_lat between ? and ? and center_lon between ? and ?", start_lat, end_lat, start_lon, end_lon );
                
	}
	
	/**
	 * Updates the given fleet.
	 */
	public void updateFleet(Fleet fleet) {
		// Passes the fleet to Session.update on the current session, which attaches it so its
		// state is written when that session flushes.
		super.update(fleet);
	}

	public Fleet getFleetByPromoCode(String promo_code) {
		// Matches the code exactly and does not look at the active column. A missing code yields
		// null, and if two PromoCode rows share the same code, uniqueResult throws.
		PromoCode code = queryUniqueResult("from PromoCode where code = ?", promo_code);
                
                if (code != null)
                    return code.getFleet();
                else
                    return null;
	}
}
