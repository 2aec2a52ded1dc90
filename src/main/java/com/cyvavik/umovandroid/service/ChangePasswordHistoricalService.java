/*
 * Holds a pending current and new password and checks a password against a PasswordValidation
 * rule, returning a message from string resources only when the check fails.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.model.ValidationResult;
import com.cyvavik.umovandroid.type.PasswordValidation;

public class ChangePasswordHistoricalService extends Service {

	
	/**
	 * Both fields are static, so every instance shares one pair for the life of the process.
	 */
	private static String currentPassword;
	private static String newPassword;
	
	public ChangePasswordHistoricalService(Context context) {
		super(context);
	}
	
	public String getCurrentPassword() {
		return currentPassword;
	}

	public void setCurrentPassword(String password) {
		ChangePasswordHistoricalService.currentPassword = password;
	}
	
	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String password) {
		ChangePasswordHistoricalService.newPassword = password;
	}
	
	public boolean hasHistorical(){
		return (currentPassword != null && newPassword != null);
	}
	
	public ValidationResult validatePassword(PasswordValidation passwordValidation, String password){
		
		boolean ok;

		switch(passwordValidation){

			case NUMBERS_ONLY:
				// The star allows zero digits, so an empty password passes, while "12a" fails.
				ok = password.matches("^[\\d]*$");
				break;

			case LETTERS_ONLY:
				ok = hasLettersOnly(password);
				break;

			// Any other rule accepts every password, even null.
			default:
				ok = true;
		}

		return new ValidationResult(
				ok,
				ok ? null : getContext().getString(passwordValidation.getValidationMessageId())
		);
	}

	/**
	 * Needs at least one letter and no other character: "" and "abc1" fail, "abc" passes.
	 */
	private boolean hasLettersOnly(String password) {
		boolean hasLetter = false;
		boolean hasNotLetter = false;

		for(int i=0; i<password.length(); i++) {
			boolean isLetter = Character.isLetter(password.charAt(i));
			hasLetter |= isLetter;
			hasNotLetter |= !isLetter;
		}

		return hasLetter && !hasNotLetter;
	}

}
