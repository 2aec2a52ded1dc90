package com.cyvavik.umovandroid.model.larepublica;

/**
 * How the activities of a task are shown.
 */
public enum ActivityTaskViewType {
	NOT_DEFINED(0),
	LIST(1),
	GRID(2),
	POPUP(3);

	private int identifier;

	ActivityTaskViewType(int identifier) {
		this.identifier = identifier;
	}

	public int getIdentifier() {
		return identifier;
	}

	/**
	 * Unknown identifiers return NOT_DEFINED.
	 */
	public static ActivityTaskViewType parseByIdentifier(int identifier) {
		for (ActivityTaskViewType value : values()) {
			if (value.getIdentifier() == identifier) {
				return value;
			}
		}
		return NOT_DEFINED;
	}
}
