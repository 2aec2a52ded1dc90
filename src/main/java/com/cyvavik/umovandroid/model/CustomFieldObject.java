/*
 * A base entity that loads its custom fields lazily from CustomFieldManager, keyed by
 * customFieldsUniqueField, and wraps each one in CustomFieldImpl. The table starts empty, and
 * getCustomFields fills it on the first call once a key is set. Changing the key discards the
 * collections, so the next call reloads. XStream is told to skip all three fields.
 */
package com.cyvavik.umovandroid.model;

import android.text.TextUtils;

import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.cyvavik.umovandroid.lib.util.CustomFieldManager;
import com.cyvavik.umovandroid.lib.vo.CustomField;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class CustomFieldObject extends BaseEntity {

	@XStreamOmitField
	protected Hashtable<String, CustomFieldImpl> customFields;

	@XStreamOmitField
	protected List<CustomFieldImpl> customFieldList;

	@XStreamOmitField
	protected String customFieldsUniqueField = "";

	public CustomFieldObject() {
		initializeCustomFields();
	}

	private void initializeCustomFields() {
		customFields = new Hashtable<String, CustomFieldImpl>(0);
		customFieldList = new ArrayList<CustomFieldImpl>();
	}

	public void setCustomFieldsUniqueField(String customFieldsUniqueField) {
		// TextUtils.equals handles null; setting the same key again keeps the fields already
		// loaded.
		if (!TextUtils.equals(this.customFieldsUniqueField, customFieldsUniqueField)) {
			this.customFieldsUniqueField = customFieldsUniqueField;
			initializeCustomFields();
		}
	}

	public String getCustomFieldsUniqueField() {
		return customFieldsUniqueField;
	}

	private void setCustomFields(Hashtable<String, CustomField> customFields) {

		Hashtable<String, CustomFieldImpl> customFieldsImpl = new Hashtable<String, CustomFieldImpl>();
		// Builds a new table with each entry wrapped, then replaces the old table as a whole.
		for (Enumeration<String> keys = customFields.keys(); keys
				.hasMoreElements();) {
			String key = keys.nextElement();
			customFieldsImpl.put(key, new CustomFieldImpl(customFields.get(key)));
		}
		this.customFields = customFieldsImpl;

	}

	public Hashtable<String, CustomFieldImpl> getCustomFields() {
		if (this.customFields != null) {
			// An empty table means "not loaded yet", so a key that has no fields is looked up
			// again on every call.
			if (this.customFields.isEmpty()) {
				if (!TextUtils.isEmpty(customFieldsUniqueField)) {
					Hashtable<String, CustomField> customFields = new CustomFieldManager()
							.getCustomFields(customFieldsUniqueField);
					setCustomFields(customFields);
				}
			}
		}
		return this.customFields;
	}

}
