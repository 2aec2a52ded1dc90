/*
 * Plain link record joining a location id to an item id under its own id; all three start at zero.
 */
package com.cyvavik.umovandroid.model;

public class LocationItem {
	
	private long id;
	private long locationId;
	private long itemId;
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getLocationId() {
		return locationId;
	}

	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}
}
