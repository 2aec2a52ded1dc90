package com.cyvavik.umovandroid.model;

/**
 * Outcome of one row sent to the business API. The id is the row key sent, for example
 * "<taskId>_<date>".
 */
public class BusinessResponseProcessResult {

	private String id;
	private boolean success;

	public String getId() {
		return id;
	}

	public boolean isSuccess() {
		return success;
	}
}
