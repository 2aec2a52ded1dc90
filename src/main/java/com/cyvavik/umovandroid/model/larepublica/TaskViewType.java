package com.cyvavik.umovandroid.model.larepublica;

/**
 * How the tasks of a group are shown. NOT_DEFINED (0) is what a new install and an unknown
 * identifier give.
 */
public enum TaskViewType {
	NOT_DEFINED(0),
	LIST_WITH_TEXT_AND_BIG_IMAGE(1),
	LIST_WITH_TEXT_AND_SMALL_IMAGE(2),
	LIST_WITHOUT_IMAGE_ONLY_TEXT(3),
	GRID_WITH_CARD_50(4),
	BANNER(5),
	CARD_100(6),
	CARD_50(7),
	CARD_33(8);

	private int identifier;

	TaskViewType(int identifier) {
		this.identifier = identifier;
	}

	public int getIdentifier() {
		return identifier;
	}

	/**
	 * Unknown identifiers return NOT_DEFINED.
	 */
	public static TaskViewType parseByIdentifier(int identifier) {
		for (TaskViewType value : values()) {
			if (value.getIdentifier() == identifier) {
				return value;
			}
		}
		return NOT_DEFINED;
	}
}
