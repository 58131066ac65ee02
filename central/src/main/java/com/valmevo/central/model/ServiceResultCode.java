/*
 * Fixed set of outcomes for a service request; constants only.
 */
package com.valmevo.central.model;

public enum ServiceResultCode {

	ACCEPTED,
	INCOMPLETE,
	INVALID,
	NOTAVAILABLE;
}
