package com.cyvavik.umovandroid.lib.util;

/**
 * Size checks of typed answers. Numeric answers come in the pt-BR form ("1.234,56"): the last ','
 * separates the decimals (or the '.' when there is no ','), and only digits are counted.
 */
public class ValuesValidator {

	public boolean isEmptyValue(String value) {
		return value == null || value.trim().length() == 0;
	}

	public boolean isIntegerAlgarismsCountGreaterThanMax(String value, int max) {
		return !isEmptyValue(value) && countDigits(integerPart(value)) > max;
	}

	public boolean isDecimalAlgarismsCountGreaterThanMax(String value, int max) {
		return !isEmptyValue(value) && countDigits(decimalPart(value)) > max;
	}

	/**
	 * True when the numeric answer has fewer digits than the minimum size, so the field's
	 * minimum-size rule is not met.
	 */
	public boolean isNumericAlgarismsHasAtLeastMinimumFieldSize(String value, int minimumSize) {
		return !isEmptyValue(value) && countDigits(value) < minimumSize;
	}

	/**
	 * True when the text answer is shorter than the minimum size, so the field's minimum-size rule
	 * is not met.
	 */
	public boolean isAlphanumericHasAtLeastMinimumFieldSize(String value, int minimumSize) {
		return !isEmptyValue(value) && value.length() < minimumSize;
	}

	private int decimalSeparatorIndex(String value) {
		int index = value.lastIndexOf(',');
		return index != -1 ? index : value.lastIndexOf('.');
	}

	private String integerPart(String value) {
		int index = decimalSeparatorIndex(value);
		return index == -1 ? value : value.substring(0, index);
	}

	private String decimalPart(String value) {
		int index = decimalSeparatorIndex(value);
		return index == -1 ? "" : value.substring(index + 1);
	}

	private int countDigits(String value) {
		int count = 0;
		for (int i = 0; i < value.length(); i++) {
			if (Character.isDigit(value.charAt(i))) {
				count++;
			}
		}
		return count;
	}
}
