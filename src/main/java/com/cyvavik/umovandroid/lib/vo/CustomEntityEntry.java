/*
 * Plain holder for one custom entity entry, with a getter and setter per field; setters store any
 * value as given, null strings included.
 */
package com.cyvavik.umovandroid.lib.vo;

/**
 * One entry (record) of a custom entity.
 */
public class CustomEntityEntry {
	private long id;
	/**
	 * Id of the owning entity, to be matched against CustomEntity.getId().
	 */
	private long customEntityId;
	private String alternativeId;
	private String description;
	/**
	 * Only stored here; nothing in this class acts on the flag.
	 */
	private boolean delete;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCustomEntityId() {
		return customEntityId;
	}

	public void setCustomEntityId(long customEntityId) {
		this.customEntityId = customEntityId;
	}

	public String getAlternativeId() {
		return alternativeId;
	}

	public void setAlternativeId(String alternativeId) {
		this.alternativeId = alternativeId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}
}
