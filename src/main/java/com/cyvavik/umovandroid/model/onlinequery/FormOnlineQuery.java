package com.cyvavik.umovandroid.model.onlinequery;

import java.io.Serializable;

/**
 * Result of an online query of the form type: the text to show.
 */
public class FormOnlineQuery implements Serializable {

	private static final long serialVersionUID = 1L;

	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
