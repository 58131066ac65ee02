package com.valmevo.central.impl.hibernate;

import com.valmevo.central.model.Login;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.digest.DigestUtils;
import org.hibernate.HibernateException;
import org.springframework.transaction.annotation.Transactional;

/**
 * Provides access to {@link com.valmevo.central.model.Login}
 * objects. 
 */
public class LoginService extends HibernateSupport {

	private static final Logger LOG = Logger.getLogger(LoginService.class.getName());
	
	/**
	 * Returns the login with given name and password.
	 * @param name
	 * @param plainPassword
	 * @return
	 * @throws LoginException if the login does not exist, or 
	 * 	if an unexpected error occurs (which will be logged, because the
	 * 	method should return an expected behaviour regardless of unexpected
	 * 	data).
	 */
	@Transactional
	public Login authenticate(String name, String plainPassword) throws LoginException {
		
		// ensure the default account exists
		checkDefaultLogin();
		
		String password = DigestUtils.md5Hex(plainPassword);
		try {
			// find the login
			Login result = queryUniqueResult("from Login where name = ? and password = ?", 
					name, password);
			if (result==null) {
				throw new LoginException("Login failed");
			} else if (result.getStatus() == Login.Status.DISABLED) {
				throw new LoginException("Login failed");
			} else if (result.getStatus() == Login.Status.PENDING) {
				throw new LoginException("Login not active");
			}
			return result;
		} catch (HibernateException e) {
			// An unexpected hibernate exception happened, which may occur
			// if the DB is down or broken.
			String msg = "login failed due to an unexpected exception";
			LOG.log(Level.SEVERE, msg, e);
			// throw a LoginException so the client body can report this
			throw new LoginException("Login failed");
		}
	}
	
	/**
	 * Ensures there is by default at least one login available.
	 * Currently creates an admin login if there are no logins.
	 */
	public void checkDefaultLogin() {
		int count = queryCount("from Login");
		if (count==0) {
			Login admin = new Login();
			admin.setName("admin");
			admin.setPlainPassword("DEFAULT_ADMIN_PASSWORD");//set password as plaintext
			admin.setStatus(Login.Status.ACTIVE);
			save(admin);
		}
	}
}
