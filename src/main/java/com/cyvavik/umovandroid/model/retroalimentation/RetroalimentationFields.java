package com.cyvavik.umovandroid.model.retroalimentation;

/**
 * Maps a section field of the activity to a field of the fed-back entity. toFieldIdType is
 * "property" (toFieldId is the property name) or "customField" (toFieldId is the custom field's
 * central id).
 */
public class RetroalimentationFields {

	private long fromSectionFieldId;
	private String toFieldId;
	private String toFieldIdType;
	private boolean mustDeleteToFieldValueWhenFromSectionFieldIsNull;

	public long getFromSectionFieldId() {
		return fromSectionFieldId;
	}

	public String getToFieldId() {
		return toFieldId;
	}

	public String getToFieldIdType() {
		return toFieldIdType;
	}

	public boolean isMustDeleteToFieldValueWhenFromSectionFieldIsNull() {
		return mustDeleteToFieldValueWhenFromSectionFieldIsNull;
	}

	public boolean isFieldIdToCustomEntityAlternativeIdentifierColumn() {
		return isPropertyToField("alternativeIdentifier");
	}

	public boolean isFieldIdToCustomEntityDescriptionColumn() {
		return isPropertyToField("description");
	}

	private boolean isPropertyToField(String property) {
		return "property".equals(toFieldIdType) && property.equals(toFieldId);
	}
}
