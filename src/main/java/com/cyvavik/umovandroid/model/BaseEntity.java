package com.cyvavik.umovandroid.model;

import java.io.Serializable;

/**
 * Base of the stored entities: holds the local id of the row. The clone is a shallow copy.
 */
public class BaseEntity implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
