/*
 * Integer codes 0 to 3 for which location providers are used and in what combination.
 */
package com.cyvavik.umovandroid.type;

public enum GPSProviderType {
	GPS_PROVIDER_TYPE_ONLY_NETWORK(0), GPS_PROVIDER_TYPE_ONLY_GPS(1), GPS_PROVIDER_TYPE_GPS_AND_NETWORK_SIMULTANEOUSLY(2),
	GPS_PROVIDER_TYPE_BEFORE_GPS_AFTER_NETWORK(3);

	private int identifier;

	private GPSProviderType(int identifier) {
		this.identifier = identifier;
	}

	public int getIdentifier() {
		return identifier;
	}

	/**
	 * Unknown codes fall back to code 2, GPS and network at once, not to the first constant; for
	 * example, 7 gives GPS_PROVIDER_TYPE_GPS_AND_NETWORK_SIMULTANEOUSLY.
	 */
	public static GPSProviderType parseByIdentifier(int identifier) {
		for (GPSProviderType value : values()) {
			if (value.getIdentifier() == identifier) {
				return value;
			}
		}

		return GPS_PROVIDER_TYPE_GPS_AND_NETWORK_SIMULTANEOUSLY;
	}
}
