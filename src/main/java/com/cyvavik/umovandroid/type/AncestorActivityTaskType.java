/*
 * Integer codes for whether an ancestor activity task unlocks (0) or obstructs (1) execution.
 */
package com.cyvavik.umovandroid.type;

public enum AncestorActivityTaskType {
	UNLOCK_EXECUTION(0), OBSTRUCT_EXECUTION(1);

	private int identifier;

	private AncestorActivityTaskType(int identifier) {
		this.identifier = identifier;
	}

	public int getIdentifier() {
		return identifier;
	}

	/**
	 * An unknown code such as 2 falls back to UNLOCK_EXECUTION, the same result as code 0.
	 */
	public static AncestorActivityTaskType parseByIdentifier(int identifier) {
		for (AncestorActivityTaskType value : values()) {
			if (value.getIdentifier() == identifier) {
				return value;
			}
		}

		return UNLOCK_EXECUTION;
	}
}
