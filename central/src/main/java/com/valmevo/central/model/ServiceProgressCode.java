/*
 * Fixed set of progress states for a service; constants only.
 */
package com.valmevo.central.model;

public enum ServiceProgressCode {
	
	CANCEL,
	PAYMENT,
	PENDING,
	LOADED,
	ASSIGNED,
	CALLOUT,
	NOSHOW,
	STILLHERE,
	COMPLETE;
}
