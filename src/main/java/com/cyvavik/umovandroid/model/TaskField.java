/*
 * Describes a task field with an id, a label, a value, a default value and an editable flag. The
 * fields sort by their exhibition index so they can be shown in that order.
 */
package com.cyvavik.umovandroid.model;

import java.io.Serializable;

public class TaskField
	implements Serializable, Comparable<TaskField> {

	private static final long serialVersionUID = 1L;

	private int fieldId;
	private String label;
	private String value;
	private int exhibitionIndex;
	private String defaultValue;
	private boolean editable;

	/**
	 * label and value start as empty strings, but defaultValue stays null and editable stays
	 * false.
	 */
	public TaskField() {
		super();
		this.label = "";
		this.value = "";
		this.exhibitionIndex = 0;
	}

	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}

	public int getFieldId() {
		return fieldId;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setExhibitionIndex(int exhibitionIndex) {
		this.exhibitionIndex = exhibitionIndex;
	}

	public int getExhibitionIndex() {
		return exhibitionIndex;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public int compareTo(TaskField other) {
		if (this.getExhibitionIndex() < other.getExhibitionIndex()) {
			return -1;
		}
		else if (this.getExhibitionIndex() > other.getExhibitionIndex()) {
			return 1;
		}
		return 0;
	}

}
