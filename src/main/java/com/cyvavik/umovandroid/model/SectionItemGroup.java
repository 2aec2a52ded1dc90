/*
 * Links a section id to an item group id under its own id; all three are longs that start at 0,
 * and the class has only accessors.
 */
package com.cyvavik.umovandroid.model;

public class SectionItemGroup {
	private long id;
	private long sectionId;
	private long itemGroupId;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	
	public long getSectionId() {
		return sectionId;
	}
	public void setSectionId(long sectionId) {
		this.sectionId = sectionId;
	}
	
	public long getItemGroupId() {
		return itemGroupId;
	}
	public void setItemGroupId(long itemGroupId) {
		this.itemGroupId = itemGroupId;
	}
}
