/*
 * Serves a vehicle's configuration. The vehicle number yields a fleet prefix, and the fleet with
 * that prefix supplies a list of named settings. The list is wrapped in a Configuration and handed
 * to the xml view under the model key response. Fleet-wide settings come first, then the
 * per-vehicle ROAMpay entries, then the surcharge. An unknown prefix produces an empty
 * Configuration rather than an error.
 */
package com.valmevo.central.web;

import com.valmevo.central.impl.hibernate.FleetService;
import com.valmevo.central.model.ConfigParameter;
import com.valmevo.central.model.Configuration;
import com.valmevo.central.model.Fleet;
import com.valmevo.central.model.FleetUtil;
import com.valmevo.central.model.Vehicle;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class ConfigController {
	private static final Logger LOG = LoggerFactory.getLogger(ConfigController.class);

	@Autowired private FleetService fleetService;

	@RequestMapping("/config/{vehicleNo}")
	@Transactional(readOnly = true)
	public ModelAndView sendVehicleConfig(@PathVariable String vehicleNo) {
		String prefix = FleetUtil.getPrefix(vehicleNo);
		Fleet fleet = fleetService.getFleetWithPrefix(prefix);
		List<ConfigParameter> config;
		// The reply lists parameters in the order of these add calls.
		if (fleet != null) {
			config = new ArrayList<ConfigParameter>();
			config.add(new ConfigParameter("fleetName", fleet.getName()));
			config.add(new ConfigParameter("addressLine1", fleet.getAddressLine1()));
			config.add(new ConfigParameter("addressLine2", fleet.getAddressLine2()));
			config.add(new ConfigParameter("addressLine3", fleet.getAddressLine3()));
			config.add(new ConfigParameter("dispatchServerUrl", fleet.getDispatchServerUrl()));
			config.add(new ConfigParameter("paymentProcessor", fleet.getPaymentProcessor()));
			config.add(new ConfigParameter("monerisStoreId", fleet.getMonerisStoreId()));
			config.add(new ConfigParameter("monerisApiToken", fleet.getMonerisApiToken()));
			config.add(new ConfigParameter("redFinUserName", fleet.getRedFinUserName()));
			config.add(new ConfigParameter("redFinPassword", fleet.getRedFinPassword()));

		// This is still inside the fleet != null branch, despite its indentation. Each vehicle
		// whose number matches the requested one, ignoring case, adds its three ROAMpay entries.
		// No match leaves them out, and two matches would add them twice.
		List<Vehicle> vehicles = fleet.getVehicles();
		for(Vehicle v : vehicles) {
			if(v.getVehicleNo().equalsIgnoreCase(vehicleNo)) {
				config.add(new ConfigParameter("ROAMpayUsername", v.getRoamPayUserName()));
				config.add(new ConfigParameter("ROAMpayPassword", v.getRoamPayPassword()));
				config.add(new ConfigParameter("ROAMpayActivationCode", v.getRoamPayActivationCode()));
			}
		}

		// toPlainString avoids exponent form, so a surcharge of 1E+1 is sent as 10. A null
		// surcharge becomes an empty string.
		config.add(new ConfigParameter("creditCardSurcharge", fleet.getCreditCardSurcharge() != null ? 
				fleet.getCreditCardSurcharge().toPlainString() : ""));
		} else {
			config = new ArrayList<ConfigParameter>();
		}
		return new ModelAndView("xml", "response", new Configuration(config));
	}
}
