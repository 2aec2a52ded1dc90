package com.cyvavik.umovandroid.lib.vo;

import com.cyvavik.umovandroid.lib.util.CustomFieldManager;

import java.util.Hashtable;

/**
 * A custom entity defined on the server: its custom fields (JSON in customFieldsAsString) and, as a
 * listable object, its entries.
 */
public class CustomEntity extends ListableObject {
	private long id;
	private String description;
	private String customFieldsAsString;
	private boolean delete;

	/**
	 * The entity's custom fields keyed by their id, read from customFieldsAsString on every call.
	 */
	public Hashtable getCustomFields() {
		return new CustomFieldManager().getCustomFields(customFieldsAsString);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCustomFieldsAsString() {
		return customFieldsAsString;
	}

	public void setCustomFieldsAsString(String customFieldsAsString) {
		this.customFieldsAsString = customFieldsAsString;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}
}
