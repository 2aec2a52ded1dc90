/*
 * Pairs the two ancestor-activity validation modes with the integer codes 0 and 1.
 */
package com.cyvavik.umovandroid.type;

public enum AncestorActivitiesValidationMode {

	VALIDATE_ALL_ANCESTOR_ACTIVITIES(0), VALIDATE_ONE_ANCESTOR_ACTIVITY(1);

	private int identifier;

	private AncestorActivitiesValidationMode(int identifier) {
		this.identifier = identifier;
	}

	public int getIdentifier() {
		return identifier;
	}

	/**
	 * Any code other than 0 or 1, for example 5 or -1, yields VALIDATE_ONE_ANCESTOR_ACTIVITY, the
	 * same mode as code 1.
	 */
	public static AncestorActivitiesValidationMode parseByIdentifier(int identifier) {
		for (AncestorActivitiesValidationMode value : values()) {
			if (value.getIdentifier() == identifier) {
				return value;
			}
		}

		return VALIDATE_ONE_ANCESTOR_ACTIVITY;
	}
}
