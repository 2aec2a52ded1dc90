/*
 * An entity for a dashboard with a description, an integer type and a URL, all set and read
 * through plain accessors.
 */
package com.cyvavik.umovandroid.model;

import java.io.Serializable;

public class Dashboard extends BaseEntity implements Serializable {

	private String description;
	private int type;
	private String url;

	/**
	 * Returns the description, which is null until setDescription is called.
	 */
	@Override
	public String toString() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setType(int value) {
		this.type = value;
	}

	public int getType() {
		return this.type;
	}

	public void setUrl(String value) {
		this.url = value;
	}

	public String getUrl() {
		return this.url;
	}
}
