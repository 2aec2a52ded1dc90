/*
 * A serializable holder of string fields for one row of a list-type online query result, with
 * plain setters and getters and no checks; every field starts null and keeps exactly the value it
 * is given.
 */
package com.cyvavik.umovandroid.model.onlinequery;

import java.io.Serializable;

/**
 * One line of an online query of the list type. It is shown by its description.
 */
public class ListItemOnlineQuery implements Serializable {

	/**
	 * Fixed so serialized instances stay readable as long as the field layout is compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String syncEntityId;
	private String description;
	private String internalId;
	private String urlForGetAndShareData;
	private String taskToken;
	private String activityTaskInternalId;
	private String taskInternalId;

	public String getSyncEntityId() {
		return syncEntityId;
	}

	public void setSyncEntityId(String syncEntityId) {
		this.syncEntityId = syncEntityId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getInternalId() {
		return internalId;
	}

	public void setInternalId(String internalId) {
		this.internalId = internalId;
	}

	public String getUrlForGetAndShareData() {
		return urlForGetAndShareData;
	}

	public void setUrlForGetAndShareData(String urlForGetAndShareData) {
		this.urlForGetAndShareData = urlForGetAndShareData;
	}

	public String getTaskToken() {
		return taskToken;
	}

	public void setTaskToken(String taskToken) {
		this.taskToken = taskToken;
	}

	public String getActivityTaskInternalId() {
		return activityTaskInternalId;
	}

	public void setActivityTaskInternalId(String activityTaskInternalId) {
		this.activityTaskInternalId = activityTaskInternalId;
	}

	public String getTaskInternalId() {
		return taskInternalId;
	}

	public void setTaskInternalId(String taskInternalId) {
		this.taskInternalId = taskInternalId;
	}

	/**
	 * Returns the description itself, so an item without one yields null here; a list that renders
	 * its rows through toString shows that value.
	 */
	@Override
	public String toString() {
		return description;
	}
}
