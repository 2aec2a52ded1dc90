/*
 * Links a section id to an item id, with its own id, a mandatory flag and an ordination number;
 * fields start at 0 or false until set.
 */
package com.cyvavik.umovandroid.model;

public class SectionItem {
	private long id;
	private long sectionId;
	private long itemId;
	private boolean mandatory;
	/**
	 * Plain int with no range checks, and nothing here sorts by it.
	 */
	private int ordination;
	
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
	
	public long getItemId() {
		return itemId;
	}
	public void setItemId(long itemId) {
		this.itemId = itemId;
	}
	
	public boolean isMandatory() {
		return mandatory;
	}
	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}
	
	public int getOrdination() {
		return ordination;
	}
	
	public void setOrdination(int ordination) {
		this.ordination = ordination;
	}
}
