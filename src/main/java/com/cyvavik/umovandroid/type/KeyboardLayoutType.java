/*
 * Single-letter codes for the keyboard layout, with no lookup from a code back to its constant.
 */
package com.cyvavik.umovandroid.type;

public enum KeyboardLayoutType {
	ALPHANUMERIC("A"), NUMERIC("N");

	private String code;

	private KeyboardLayoutType(String code) {
		this.code = code;
	}

	public String getType() {
		return code;
	}
}
