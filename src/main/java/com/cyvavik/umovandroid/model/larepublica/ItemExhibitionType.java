package com.cyvavik.umovandroid.model.larepublica;

/**
 * How the items of a section are shown.
 */
public enum ItemExhibitionType {
	LIST(0),
	GRID(1),
	MOBILECOMMERCE(2);

	private int identifier;

	ItemExhibitionType(int identifier) {
		this.identifier = identifier;
	}

	public int getIdentifier() {
		return identifier;
	}

	/**
	 * Unknown identifiers return LIST.
	 */
	public static ItemExhibitionType parseByIdentifier(int identifier) {
		for (ItemExhibitionType value : values()) {
			if (value.getIdentifier() == identifier) {
				return value;
			}
		}
		return LIST;
	}
}
