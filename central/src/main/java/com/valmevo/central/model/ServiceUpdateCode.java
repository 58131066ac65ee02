/*
 * Fixed set of update states reported for a service; constants only.
 */
package com.valmevo.central.model;

public enum ServiceUpdateCode {

	ASSIGNED,
	WAITING,
	LOADED,
	ARRIVED,
	PAYMENT,
	COMPLETE,
	PENDING,
	CALLOUT,
	NOSHOW;
}
