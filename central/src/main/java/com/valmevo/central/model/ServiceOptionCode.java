/*
 * Fixed set of service option kinds; carries no fields or behaviour.
 */
package com.valmevo.central.model;

public enum ServiceOptionCode {

	SMOKING,
	CHILDSEAT,
	CABOPTION,
	DRIVERMESSAGE;
}
