/*
 * Distinct integer keys for the fake-GPS validation and SMS-sending cases.
 */
package com.cyvavik.umovandroid.type;

public enum UseActivityTransparentAtTheMoment {
	FAKE_GPS_VALIDATION(0), SEND_SMS_SERVICE(1);

	private int key;

	private UseActivityTransparentAtTheMoment(int key) {
		this.key = key;
	}

	public int getKey() {
		return key;
	}
}
