/*
 * Kinds of audit entry; AuditController sends the constant's name as the entry type.
 */
package com.valmevo.central.web;

public enum AuditEntryType {
	SENT, 
	RECEIVED, 
	QUEUED, 
	DEQUEUED, 
	DUPLICATE, 
	STALE,
	ERROR
}
