/*
 * Integer codes for the ways a user can log in, each flagged with whether that way authenticates
 * with SMS.
 */
package com.cyvavik.umovandroid.type;

public enum LoginType {
	UNKNOW(0, false), USER_WORKSPACE_PASSWORD(1, false), USER_WORKSPACE_SMS(2, true), FACEBOOK(3, false), VISITOR(4, false),
	AUTOMATIC(5, false), USER_WORKSPACE_PASSWORD_NFC(6, false), USER_WORKSPACE_SMS_NFC(7, true);

	private int identifier;
	private boolean authenticatedWithSMS;

	private LoginType(int identifier, boolean authenticatedWithSMS) {
		this.identifier = identifier;
		this.authenticatedWithSMS = authenticatedWithSMS;
	}

	public int getIdentifier() {
		return identifier;
	}

	/**
	 * Unknown codes, e.g. 9, give UNKNOW, the same result as code 0.
	 */
	public static LoginType parseByIdentifier(int identifier) {
		for (LoginType value : values()) {
			if (value.getIdentifier() == identifier) {
				return value;
			}
		}

		return UNKNOW;
	}

	/**
	 * Only USER_WORKSPACE_SMS (2) and USER_WORKSPACE_SMS_NFC (7) return true.
	 */
	public boolean isAuthenticatedWithSMS() {
		return authenticatedWithSMS;
	}
}
