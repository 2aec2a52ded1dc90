/*
 * Carries one free-text info string tied to a location, a section and an item, each given by a
 * long id, plus its own id. The ids are 0 and info is null until set, and nothing here validates
 * them.
 */
package com.cyvavik.umovandroid.model;

public class AdditionalItemInfo {

    private long id;
    private long locationId;
	private long sectionId;
	private long itemId;
	private String info;
	
	
	public long getLocationId() {
		return locationId;
	}
	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}
	public long getSectionId() {
		return sectionId;
	}
	public void setSectionId(long sectionId) {
		this.sectionId = sectionId;
	}
	public long getItemId() {
		return itemId;
	}
	public void setItemId(long itemId) {
		this.itemId = itemId;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
	
	
}
