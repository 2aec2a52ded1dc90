/*
 * Integer codes 0, 1 and 2 for the field single-value settings.
 */
package com.cyvavik.umovandroid.type;

public enum FieldSingleValue {
	NO_SINGLE_VALUE(0), SINGLE_VALUE_FOR_THIS_FIELD(1), SINGLE_VALUE_FOR_ENTIRE_SECTION(2);

	private int identifier;

	private FieldSingleValue(int identifier) {
		this.identifier = identifier;
	}

	public int getIdentifier() {
		return identifier;
	}

	/**
	 * Codes outside 0..2 fall back to NO_SINGLE_VALUE, so a bad code behaves exactly like code 0.
	 */
	public static FieldSingleValue parseByIdentifier(int identifier) {
		for (FieldSingleValue value : values()) {
			if (value.getIdentifier() == identifier) {
				return value;
			}
		}

		return NO_SINGLE_VALUE;
	}
}
