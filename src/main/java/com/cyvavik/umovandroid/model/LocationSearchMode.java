/*
 * Location search scopes, each carrying the string code "0" or "1" that getCode returns.
 */
package com.cyvavik.umovandroid.model;

public enum LocationSearchMode {

	ID_OR_DESCRIPTION("0"),
	ALL_FIELDS("1");

	private String code = "";

	LocationSearchMode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
