/*
 * Entity built on BaseEntity that carries a Location together with a JSON string of custom fields,
 * a sync counter and a flag named for creating a task at a new location.
 */
package com.cyvavik.umovandroid.model;

public class LocationDataHistorical extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private boolean createTaskToNewLocation;
	private long syncCounter;
	private Location location;
	/**
	 * Held as raw JSON text; nothing here parses or validates it.
	 */
	private String customFieldsJson;

	public void setCreateTaskToNewLocation(boolean createTaskToNewLocation) {
		this.createTaskToNewLocation = createTaskToNewLocation;
	}

	public boolean getCreateTaskToNewLocation() {
		return createTaskToNewLocation;
	}

	public void setSyncCounter(long syncCounter) {
		this.syncCounter = syncCounter;
	}

	public long getSyncCounter() {
		return syncCounter;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	public String getCustomFieldsJson() {
		return customFieldsJson;
	}

	public void setCustomFieldsJson(String customFieldsJson) {
		this.customFieldsJson = customFieldsJson;
	}

}
