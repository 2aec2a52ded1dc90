package com.cyvavik.umovandroid.lib.vo;

import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;

import java.io.Serializable;

/**
 * The answer of a custom field for one record (entityType + recordId). For list fields the internal
 * value is the option's identifier and the external value the text shown.
 */
public class CustomFieldValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long centralId;
	private long customFieldId;
	private CustomFieldEntityType entityType;
	private long recordId;
	private long customEntityId;
	private String internalValue;
	private String externalValue;

	/**
	 * The identifier of the chosen option (the internal value).
	 */
	public String getAlternativeId() {
		return internalValue;
	}

	/**
	 * The internal value as a number (e.g. the id of a custom entity entry); 0 when it is not one.
	 */
	public long getValueAsLong() {
		try {
			return Long.parseLong(internalValue.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCentralId() {
		return centralId;
	}

	public void setCentralId(long centralId) {
		this.centralId = centralId;
	}

	public long getCustomFieldId() {
		return customFieldId;
	}

	public void setCustomFieldId(long customFieldId) {
		this.customFieldId = customFieldId;
	}

	public CustomFieldEntityType getEntityType() {
		return entityType;
	}

	public void setEntityType(CustomFieldEntityType entityType) {
		this.entityType = entityType;
	}

	public long getRecordId() {
		return recordId;
	}

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public long getCustomEntityId() {
		return customEntityId;
	}

	public void setCustomEntityId(long customEntityId) {
		this.customEntityId = customEntityId;
	}

	public String getInternalValue() {
		return internalValue;
	}

	public void setInternalValue(String internalValue) {
		this.internalValue = internalValue;
	}

	public String getExternalValue() {
		return externalValue;
	}

	public void setExternalValue(String externalValue) {
		this.externalValue = externalValue;
	}
}
