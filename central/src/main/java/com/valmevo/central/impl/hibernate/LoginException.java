package com.valmevo.central.impl.hibernate;

/**
 * Thrown when a login cannot be authenticated.
 */
public class LoginException extends Exception {

	public LoginException(String message) {
		super(message);
	}
}
