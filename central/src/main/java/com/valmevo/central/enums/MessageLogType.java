/*
 * Declares five constants naming the kinds of message log entries.
 */
package com.valmevo.central.enums;

/**
 * MessageLog object enums
 */
public enum MessageLogType {
	SERVICE_PROGRESS,
	SERVICE_REQUEST,
	SERVICE_RESULT,
        SERVICE_UPDATE,
	MESSAGE
}
