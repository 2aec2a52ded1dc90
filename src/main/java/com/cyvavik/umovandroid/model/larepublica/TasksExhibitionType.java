package com.cyvavik.umovandroid.model.larepublica;

/**
 * Whether the task groups are shown in one list or in tabs.
 */
public enum TasksExhibitionType {
	LIST(0),
	TAB(1);

	private int identifier;

	TasksExhibitionType(int identifier) {
		this.identifier = identifier;
	}

	public int getIdentifier() {
		return identifier;
	}

	/**
	 * Unknown identifiers return LIST.
	 */
	public static TasksExhibitionType parseByIdentifier(int identifier) {
		for (TasksExhibitionType value : values()) {
			if (value.getIdentifier() == identifier) {
				return value;
			}
		}
		return LIST;
	}
}
