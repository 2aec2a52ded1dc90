package com.cyvavik.umovandroid.model.retroalimentation;

/**
 * A criterion that finds the records to update: the record's field must equal the value of the
 * section field fromSectionFieldId. fieldType is "property" (field is the property name) or
 * "customField" (field is the custom field's central id).
 */
public class RetroalimentationCriteria {

	private String field;
	private String fieldType;
	private long fromSectionFieldId;
	private boolean fieldIsNumeric;

	public String getField() {
		return field;
	}

	public String getFieldType() {
		return fieldType;
	}

	public long getFromSectionFieldId() {
		return fromSectionFieldId;
	}

	public boolean isFieldIsNumeric() {
		return fieldIsNumeric;
	}

	public void setFieldIsNumeric(boolean fieldIsNumeric) {
		this.fieldIsNumeric = fieldIsNumeric;
	}

	public boolean isCustomFieldFieldType() {
		return "customField".equals(fieldType);
	}

	public boolean isPropertyFieldType() {
		return "property".equals(fieldType);
	}

	/**
	 * The CUSTOMENTITYENTRY column of a property criterion.
	 */
	public String getPropertyColumnName() {
		return "alternativeIdentifier".equals(field) ? "alternativeId" : field;
	}
}
