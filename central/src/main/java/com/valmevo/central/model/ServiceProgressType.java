/*
 * Fixed set of progress result types; constants only.
 */
package com.valmevo.central.model;

public enum ServiceProgressType {
	
	APPROVED,
	DECLINED,
	ERROR,
	PAYDRIVER;
}
