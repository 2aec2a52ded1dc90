package com.cyvavik.umovandroid.type;

/**
 * Day of week of a geocoordinate capture policy. Identifiers follow Calendar.DAY_OF_WEEK: 1 for
 * Sunday to 7 for Saturday.
 */
public enum GeocoordinateCapturePolicyDayOfWeekType {
	SUNDAY(1),
	MONDAY(2),
	TUESDAY(3),
	WEDNESDAY(4),
	THURSDAY(5),
	FRIDAY(6),
	SATURDAY(7);

	private int identifier;

	GeocoordinateCapturePolicyDayOfWeekType(int identifier) {
		this.identifier = identifier;
	}

	public int getIdentifier() {
		return identifier;
	}

	/**
	 * Returns null for an identifier outside 1..7.
	 */
	public static GeocoordinateCapturePolicyDayOfWeekType parseByIdentifier(int identifier) {
		for (GeocoordinateCapturePolicyDayOfWeekType type : values()) {
			if (type.getIdentifier() == identifier) {
				return type;
			}
		}
		return null;
	}
}
