/*
 * One selectable choice for a location field: a value id, its description and the id of the field
 * it belongs to.
 */
package com.cyvavik.umovandroid.model;

import java.io.Serializable;

public class LocationFieldValue implements Serializable {
	private static final long serialVersionUID = 1L;
	private String valueId = "";
	private String valueDescription = "";
	private long fieldId;

	/**
	 * Returns the description so a list of these shows readable text.
	 */
	@Override
	public String toString() {
		return valueDescription;
	}

	/**
	 * Takes an int but stores it in a long field, which getFieldId returns.
	 */
	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}

	public long getFieldId() {
		return fieldId;
	}

	public void setValueId(String valueId) {
		this.valueId = valueId;
	}

	public String getValueId() {
		return valueId;
	}

	public void setValueDescription(String valueDescription) {
		this.valueDescription = valueDescription;
	}

	public String getValueDescription() {
		return valueDescription;
	}

}
