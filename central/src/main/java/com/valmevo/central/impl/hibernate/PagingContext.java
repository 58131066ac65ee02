package com.valmevo.central.impl.hibernate;

/**
 * The page of a list that a request asks for, bound from its <code>start</code> and
 * <code>limit</code> parameters.
 */
public class PagingContext {

	private int start = 0;
	private int limit = 25;

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
