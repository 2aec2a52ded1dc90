package com.cyvavik.umovandroid.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * One selectable option: the internal value (alternative id) stored as the answer, the external
 * value (description) shown to the user, and the id of the object it came from. Internal value
 * and alternative id name the same thing, as do external value and description.
 */
public class SimpleModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String JSON_ALTERNATIVE_ID = "alternativeId";
	private static final String JSON_DESCRIPTION = "description";
	private static final String JSON_OBJECT_ID = "objectId";

	private long id;
	private String alternativeId;
	private String description;
	private String objectId;
	private String orderColumnValue;
	private List<String> externalValuesList;

	public SimpleModel() {
	}

	/**
	 * A single value used both as internal and as external value (e.g. an icon URL).
	 */
	public SimpleModel(String value) {
		this(value, value, "");
	}

	public SimpleModel(String alternativeId, String description, String objectId) {
		this.alternativeId = alternativeId;
		this.description = description;
		this.objectId = objectId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
		this.objectId = String.valueOf(id);
	}

	public String getAlternativeId() {
		return alternativeId;
	}

	public void setAlternativeId(String alternativeId) {
		this.alternativeId = alternativeId;
	}

	public String getInternalValue() {
		return alternativeId;
	}

	public void setInternalValue(String internalValue) {
		this.alternativeId = internalValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExternalValue() {
		return description;
	}

	public void setExternalValue(String externalValue) {
		this.description = externalValue;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getOrderColumnValue() {
		return orderColumnValue;
	}

	public void setOrderColumnValue(String orderColumnValue) {
		this.orderColumnValue = orderColumnValue;
	}

	public List<String> getExternalValuesList() {
		return externalValuesList;
	}

	public void setExternalValuesList(List<String> externalValuesList) {
		this.externalValuesList = externalValuesList;
	}

	/**
	 * Keeps the option's values; null fields are left out.
	 */
	public JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(JSON_ALTERNATIVE_ID, alternativeId);
			jsonObject.put(JSON_DESCRIPTION, description);
			jsonObject.put(JSON_OBJECT_ID, objectId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Missing keys leave the fields as they are.
	 */
	public void fromJsonObject(JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
		if (jsonObject.has(JSON_ALTERNATIVE_ID)) {
			alternativeId = jsonObject.optString(JSON_ALTERNATIVE_ID);
		}
		if (jsonObject.has(JSON_DESCRIPTION)) {
			description = jsonObject.optString(JSON_DESCRIPTION);
		}
		if (jsonObject.has(JSON_OBJECT_ID)) {
			objectId = jsonObject.optString(JSON_OBJECT_ID);
		}
	}

	/**
	 * The text shown for the option in lists and spinners.
	 */
	@Override
	public String toString() {
		return description;
	}
}
