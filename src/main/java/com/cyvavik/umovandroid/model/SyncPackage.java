/*
 * Serializable entity that extends BaseEntity, implements AutoIncrementIndex, and adds one String
 * payload field, data.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.umovandroid.model.interfaces.AutoIncrementIndex;

import java.io.Serializable;

public class SyncPackage extends BaseEntity implements AutoIncrementIndex, Serializable {

	/**
	 * A fixed serialVersionUID keeps instances serialized earlier readable as long as the class
	 * changes compatibly.
	 */
	private static final long serialVersionUID = 1L;

	private String data;

	public void setData(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}

}
