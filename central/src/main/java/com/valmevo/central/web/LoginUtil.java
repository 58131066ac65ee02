/*
 * Keeps the authenticated Login in the HTTP session under a key built from this class's name; init
 * stores it once per session, while get and remove read and clear it without creating a session.
 */
package com.valmevo.central.web;

import com.valmevo.central.model.Login;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class LoginUtil {
	
	public static final String ATTRIBUTE_NAME = LoginUtil.class.getName();
	
	public static LoginUtil init(HttpServletRequest request, Login login) {
		HttpSession session = request.getSession();
		// A session may hold only one login; callers must remove the old one first, as
		// processLogin does.
		if (session.getAttribute(ATTRIBUTE_NAME) != null)
			throw new IllegalStateException();
		LoginUtil result = new LoginUtil(login);
		session.setAttribute(ATTRIBUTE_NAME, result);
		return result;
	}
	
	public static LoginUtil get(HttpServletRequest request) {
		// getSession(false) avoids creating a session for anonymous requests that are only being
		// checked.
		HttpSession session = request.getSession(false);
		if (session != null) {
			return (LoginUtil) session.getAttribute(ATTRIBUTE_NAME);
		} else {
			return null;
		}
	}
	
	public static void remove(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		if (session != null)
			session.removeAttribute(ATTRIBUTE_NAME);
	}
	
	private Login login;

	public LoginUtil(Login login) {
		// Rejecting null here means a stored LoginUtil always carries a Login.
		if (login == null)
			throw new NullPointerException();
		this.login = login;
	}

	public Login getLogin() {
		return login;
	}

}
