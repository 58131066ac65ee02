/*
 * Keeps the most recent audit entries in memory, newest first, capped at MAX_ENTRIES. Each
 * convenience add builds an AuditEntry and passes it to the synchronized add(AuditEntry), which
 * applies the cap.
 */
package com.valmevo.central.web;

import com.valmevo.central.model.Message;
import com.valmevo.central.model.ServiceUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AuditManager {
	private static final int MAX_ENTRIES = 100;
	
	private LinkedList<AuditEntry> entries = new LinkedList<AuditEntry>();

	public void add(AuditEntryType type, String sender, String receiver, String tag, String id, String text) {
		add(new AuditEntry(type, sender, receiver, tag, id, text));
	}

	/**
	 * A Message is recorded with its vehicle number as tag and its message id as id. A
	 * ServiceUpdate leaves both null and puts its request id in the text.
	 */
	public void add(AuditEntryType type, Message message) {
		add(new AuditEntry(type, message.getSender(), message.getReceiver(), message.getVehicleNo(),
				message.getMessageId(), message.getMessageData()));
	}
	
	public void add(AuditEntryType type, ServiceUpdate update) {
		add(new AuditEntry(type, update.getSender(), update.getReceiver(), null, null, 
				"service update " + update.getRequestId()));
	}

	/**
	 * Adds at the front, then trims. Adding the 101st entry drops the oldest, so the list never
	 * grows past 100.
	 */
	public synchronized void add(AuditEntry entry) {
		entries.addFirst(entry);
		if (entries.size () > MAX_ENTRIES) {
			entries.removeLast();
		}
	}

	public int size() {
		return entries.size();
	}
	
	public synchronized List<AuditEntry> get(int start, int count) {
		if (start > entries.size()) {
			return Collections.emptyList();
		} else {
			// Example with 100 entries: start 90 and count 25 give end 100, which returns ten
			// entries. A start equal to the size gives an empty list.
			int end = Math.min(start + count, entries.size());
			List<AuditEntry> range = entries.subList(start, end);
			// Copied inside the lock because subList is a live view of the linked list.
			return new ArrayList<AuditEntry>(range);
		}
	}
}
