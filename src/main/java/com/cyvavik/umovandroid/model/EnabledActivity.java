/*
 * An entity whose description defaults to "" and is also what toString returns, so string
 * conversion is empty rather than null unless null is set.
 */
package com.cyvavik.umovandroid.model;

import java.io.Serializable;

public class EnabledActivity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String description = "";

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return description;
	}
}
