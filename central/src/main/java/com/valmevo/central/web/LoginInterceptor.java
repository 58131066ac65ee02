/*
 * Guards handlers: a request whose servlet path starts with a configured permitted prefix passes
 * through, any other needs the LoginUtil that LoginController stores in the session, and without
 * one it is redirected to the login page.
 */
package com.valmevo.central.web;

import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class LoginInterceptor extends HandlerInterceptorAdapter {
	
	public static final String REQUEST_ATTRIBUTE_NAME = "login";
	
	/**
	 * Starts empty, so unless a list is configured every path requires a login.
	 */
	private List<String> permittedPaths = Collections.emptyList();
	
	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
	throws Exception {
		String servletPath = request.getServletPath();
		for (String permittedPath : permittedPaths) {
			// Prefix match, not exact: an entry "/login" also admits "/login/extra" and
			// "/loginpage".
			if (servletPath.startsWith(permittedPath))
				//allow all traffic on permitted URL paths
				return true;
		}
		LoginUtil util = LoginUtil.get(request);
		if (util != null) {
			//add current login info to request attributes
			request.setAttribute(REQUEST_ATTRIBUTE_NAME, util.getLogin());
			return true;
		} else {
			//redirect to login page
			response.sendRedirect(request.getContextPath() + "/login");
			// Returning false stops the handler chain, so the controller never runs after the
			// redirect.
			return false;
		}
	}

	public List<String> getPermittedPaths() {
		return permittedPaths;
	}

	public void setPermittedPaths(List<String> permittedPaths) {
		this.permittedPaths = permittedPaths;
	}
	
}
