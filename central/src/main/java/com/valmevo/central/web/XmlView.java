package com.valmevo.central.web;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.view.xml.MarshallingView;

/**
 * The "xml" view: a response that already is an XML document (a String) is written as it is,
 * any other is marshalled.
 */
public class XmlView extends MarshallingView {

	@Override
	protected void renderMergedOutputModel(Map<String, Object> model, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Object document = model.get("response");
		if (document instanceof String) {
			response.setContentType(getContentType());
			response.getWriter().write((String) document);
		} else {
			super.renderMergedOutputModel(model, request, response);
		}
	}
}
