package com.cyvavik.umovandroid.model.payment;

/**
 * One chosen element of a list answer, read from the historical's JSON value: the element id,
 * its value and the id of the record it came from.
 */
public class SimpleModelFromFieldHistorical {

	private String id;
	private String value;
	private String objectId;

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	public String getObjectId() {
		return objectId;
	}
}
