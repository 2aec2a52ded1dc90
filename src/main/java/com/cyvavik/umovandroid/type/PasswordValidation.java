/*
 * Integer codes for the character rule a new password must follow, each paired with the string
 * resource for that rule's message.
 */
package com.cyvavik.umovandroid.type;

import com.cyvavik.twi.R;

public enum PasswordValidation {
	/**
	 * LETTERS_OR_NUMBERS carries 0 instead of a resource id, so getValidationMessageId returns 0
	 * for it.
	 */
	LETTERS_OR_NUMBERS(0, 0), LETTERS_ONLY(1, R.string.change_password_must_have_letters_only), NUMBERS_ONLY(2,
			R.string.change_password_must_have_numbers_only);

	private int identifier;
	private int validationMessageId;

	private PasswordValidation(int identifier, int message) {
		this.identifier = identifier;
		this.validationMessageId = message;
	}

	/**
	 * Codes outside 0..2 fall back to LETTERS_OR_NUMBERS.
	 */
	public static PasswordValidation parseByIdentifier(int identifier) {
		for (PasswordValidation value : values()) {
			if (value.getIdentifier() == identifier) {
				return value;
			}
		}

		return LETTERS_OR_NUMBERS;
	}

	public int getIdentifier() {
		return identifier;
	}

	public int getValidationMessageId() {
		return validationMessageId;
	}
}
