/*
 * Offers a manual test page: GET shows the "test" view, and POST builds a sample service request,
 * marshals it to XML and sends it over UDP. The request id is a new random UUID in upper case,
 * shown back on the page so replies can be matched. The request is not registered with
 * ServiceManager, so nothing here waits for its result.
 */
package com.valmevo.central.web;

import com.valmevo.central.model.ServiceOption;
import com.valmevo.central.model.ServiceOptionCode;
import com.valmevo.central.model.ServiceRequest;
import com.valmevo.central.tranware.UdpSender;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import javax.xml.transform.stream.StreamResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.oxm.Marshaller;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class TestController {

	@Autowired
	private UdpSender sender;
	@Autowired
	private Marshaller marshaller;

	@RequestMapping(value = "/test", method = RequestMethod.GET)
	public ModelAndView showTestForm() {
		return new ModelAndView("test");
	}

	@RequestMapping(value = "/test", method = RequestMethod.POST)
	public ModelAndView sendTestRequest() throws IOException {
		String id = UUID.randomUUID().toString().toUpperCase();
		ServiceRequest request = this.buildServiceRequest(id);
		this.sender.send(marshallToString(request));
		return new ModelAndView("test", "sentRequestId", id);
	}

	private ServiceRequest buildServiceRequest(String id) {
		ServiceRequest request = new ServiceRequest();
		request.setRequestId(id);
		request.setRequestTimestamp(new Date());
		// Carries a smoking option and a driver message; with no cab info set, the request goes
		// through the sender's default send.
		request.setOptions(Arrays.asList(new ServiceOption(
				ServiceOptionCode.SMOKING), new ServiceOption(
				ServiceOptionCode.DRIVERMESSAGE, "Please ring doorbell.")));
		return request;
	}

	private String marshallToString(Object object) throws IOException {
		StringWriter buffer = new StringWriter();
		// Marshals into an in-memory buffer so the XML can be sent as a string.
		this.marshaller.marshal(object, new StreamResult(buffer));
		return buffer.toString();
	}

}
