/*
 * Serves the audit page and a JSON feed of recent audit entries for it. writeEntries reads a page
 * from AuditManager's newest-first list and writes the JSON straight to the response, so no view
 * is involved.
 */
package com.valmevo.central.web;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class AuditController {
	private static final Logger LOG = Logger.getLogger(AuditController.class);

	@Autowired private AuditManager audit;

	@RequestMapping("/audit")
	public ModelAndView showAuditPage() {
		return new ModelAndView("audit");
	}

	@RequestMapping("/audit/entries")
	public void writeEntries(@RequestParam(defaultValue = "0") int start,
			@RequestParam(defaultValue = "25") int limit,
			HttpServletResponse response) throws IOException, JSONException {
		// Created for each request, because SimpleDateFormat instances are not thread-safe.
		// Timestamps are written with millisecond precision.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		// start and limit default to 0 and 25. With start=25 and limit=25 the method returns the
		// second page, which is entries 25 to 49 counted from the newest.
		List<AuditEntry> entries = audit.get(start, limit);
		response.setContentType("application/json");
		JSONWriter json = new JSONWriter(response.getWriter());
		json.object();
		json.key("success").value("true");
		// total counts every entry held (at most 100), not only this page. success is written as
		// the string true, not as a boolean.
		json.key("total").value(audit.size());
		json.key("data").array();
		for (AuditEntry entry : entries) {
			json.object();
			json.key("timestamp").value(format.format(entry.getTimestamp()));
			json.key("type").value(entry.getType().toString());
			json.key("sender").value(entry.getSender());
			json.key("receiver").value(entry.getReceiver());
			json.key("tag").value(entry.getTag());
			json.key("id").value(entry.getId());
			// Only data is HTML-escaped; the other fields are written as they are returned.
			json.key("data").value(StringEscapeUtils.escapeHtml(entry.getData()));
			json.endObject();
		}
		json.endArray();
		json.endObject();
	}
}
