package com.cyvavik.umovandroid.model;

import java.io.Serializable;

/**
 * The language of an agent, as its locale identifier (for example "pt_BR").
 */
public class Idiom implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	public Idiom(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
