/*
 * Key and expression pair; both start as empty strings rather than null until set.
 */
package com.cyvavik.umovandroid.model;

public class Language {

	private String key = "";
	private String expression = "";

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getExpression() {
		return expression;
	}

}
