/*
 * Handles the login form: GET shows the login view, and POST authenticates the submitted name and
 * password through LoginService, storing the Login in the session via LoginUtil and redirecting to
 * the fleets page on success or back to the login page on LoginException.
 */
package com.valmevo.central.web;

import com.valmevo.central.impl.hibernate.LoginException;
import com.valmevo.central.impl.hibernate.LoginService;
import com.valmevo.central.model.Login;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class LoginController {
	
	@Autowired
	private LoginService loginService;
	
	@RequestMapping(value="login", method=RequestMethod.GET)
	public ModelAndView showLoginPage() {
		return new ModelAndView("login");
	}
	
	@Transactional
	@RequestMapping(value="login", method=RequestMethod.POST)
	public String processLogin(HttpServletRequest request, LoginForm form) {
		//clear any existing session
		if (LoginUtil.get(request) != null)
			LoginUtil.remove(request);
		// Clearing the old login above is required because LoginUtil.init throws
		// IllegalStateException when the session still holds one.
		try {
			//authenticate user
			Login login = loginService.authenticate(form.getName(), form.getPassword());
			//login successful - renew the session id, then initialize session info
			if (request.getSession(false) != null)
				request.changeSessionId();
			// changeSessionId is only called when a session already exists, because the servlet
			// API throws IllegalStateException without one; init then creates the session if none
			// exists yet.
			LoginUtil.init(request, login);
			return "redirect:/fleets";
		} catch (LoginException e) {
			//authentication failed
			return "redirect:/login";
		}
	}
	
}
