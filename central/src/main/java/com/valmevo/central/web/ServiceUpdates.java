/*
 * Wraps a list of updates as the single model object that the polling endpoint gives its xml view.
 */
package com.valmevo.central.web;

import java.util.ArrayList;
import java.util.List;

public class ServiceUpdates {
	
	private List updates;

	public ServiceUpdates() {
		this.updates = new ArrayList();
	}

	public ServiceUpdates(List updates)
	{
		this.updates = updates;
	}

	public List getUpdates()
	{
		return this.updates;
	}

}
