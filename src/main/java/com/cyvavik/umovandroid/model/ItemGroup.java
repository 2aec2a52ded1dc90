/*
 * Model for a group of items that sits under a master group, holding a description, icon URL, item
 * count, alternative id and display order. Whether it is complete is not stored here. It is looked
 * up on each call from the current task state held by the TaskExecutionManager singleton.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;

import java.io.Serializable;

public class ItemGroup extends BaseEntity implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	private String description = "";
	private long masterGroupId;
	private String urlIconDownload;
	private int countItems;
	private String alternativeId;
	private int exhibitionOrder;

	public ItemGroup() {

	}

	public ItemGroup(long id) {
		setId(id);
	}

	@Override
	public long getId() {

		return super.getId();
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Returns the description, so anything that renders the object as text shows it; with the
	 * default value that is an empty string.
	 */
	public String toString() {
		return getDescription();

	}

	public void setMasterGroupId(long masterGroupId) {
		this.masterGroupId = masterGroupId;
	}

	public long getMasterGroupId() {
		return masterGroupId;
	}

	/**
	 * Returns false unless both the current activity historical and the current section are set.
	 * Otherwise it asks the historical whether the key of current section id, master group id and
	 * this id is marked complete, so the result follows whichever task and section are current.
	 */
	public boolean isComplete() {
		boolean complete = false;
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		ActivityHistorical activityHistorical = taskExecutionManager.getCurrentActivityHistorical();
		Section currentSection = taskExecutionManager.getCurrentSection();
		if (activityHistorical != null && currentSection != null) {
			complete = activityHistorical.containsCompletedItemGroup(currentSection.getId(), getMasterGroupId(), getId());
		}
		return complete;
	}

	public String getUrlIconDownload() {
		return urlIconDownload;
	}

	public void setUrlIconDownload(String urlIconDownload) {
		this.urlIconDownload = urlIconDownload;
	}

	public int getCountItems() {
		return countItems;
	}

	public void setCountItems(int countItems) {
		this.countItems = countItems;
	}

	public String getAlternativeId() {
		return alternativeId;
	}

	public void setAlternativeId(String alternativeId) {
		this.alternativeId = alternativeId;
	}

	/**
	 * Object.clone makes a shallow field copy, narrowed here to ItemGroup; implementing Cloneable
	 * is what keeps it from throwing.
	 */
	@Override
	public ItemGroup clone() throws CloneNotSupportedException {
		return (ItemGroup) super.clone();
	}

	public int getExhibitionOrder() {
		return exhibitionOrder;
	}

	public void setExhibitionOrder(int exhibitionOrder) {
		this.exhibitionOrder = exhibitionOrder;
	}
}
