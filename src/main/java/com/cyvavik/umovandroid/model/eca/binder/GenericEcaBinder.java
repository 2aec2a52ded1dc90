/*
 * Shared conversion helpers for the ECA binders: boxing, lenient number parsing and reformatting
 * of compact date strings.
 */
package com.cyvavik.umovandroid.model.eca.binder;

import android.text.TextUtils;

public abstract class GenericEcaBinder {

	protected static Long toLong(int number) {
		return new Long(number);
	}
	
	protected static Long toLong(String number) {
		Long result = new Long(0);
		try {
			result = new Long(number);
		} catch(Exception error) {
			result = new Long(0);
		}
		return result;
	}
	
	protected static Double toDouble(String number) {
		Double result = new Double(0);
		try {
			result = new Double(number);
		} catch(Exception error) {
			result = new Double(0);
		}
		return result;
	}	
	
	protected static Character toCharacter(char value) {
		return new Character(value);
	}
	
	/**
	 * "12345678" becomes "1234-56-78". Null or empty input gives an empty string, and a non-empty
	 * value shorter than eight characters throws StringIndexOutOfBoundsException.
	 */
	protected static String formatToEcaDate(String value) {
		StringBuilder result = new StringBuilder();
		if (!TextUtils.isEmpty(value)) {
			result.append(value.substring(0, 4));
			result.append('-');
			result.append(value.substring(4, 6));
			result.append('-');
			result.append(value.substring(6, 8));	
		}
		return result.toString();
	}
	
	
	/**
	 * "12345678901234" becomes "1234-56-78 90:12:34"; everything from index 12 on becomes the
	 * seconds part.
	 */
	protected static String formatToEcaDateAndTime(String value) {
		StringBuilder result = new StringBuilder();
		if (!TextUtils.isEmpty(value)) {
			result.append(value.substring(0, 4));
			result.append('-');
			result.append(value.substring(4, 6));
			result.append('-');
			result.append(value.substring(6, 8));
			
			result.append(' ');
			
			result.append(value.substring(8, 10));
			result.append(':');
			result.append(value.substring(10, 12));
			result.append(':');
			result.append(value.substring(12, value.length()));
		}
		return result.toString();
	}	
	
	
	
}
