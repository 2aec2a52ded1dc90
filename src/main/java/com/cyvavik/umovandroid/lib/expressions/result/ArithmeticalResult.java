/*
 * Result that carries an ExpressionValue, built only through static factories because the
 * constructor is private. Valid factories wrap a given value, a string, a BigDecimal's text, a
 * date formatted by SectionFieldValuesConverter, or a blank string. The invalid factory stores a
 * message and leaves the value null.
 */
package com.cyvavik.umovandroid.lib.expressions.result;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.util.SectionFieldValuesConverter;

import java.math.BigDecimal;
import java.util.Date;

public class ArithmeticalResult extends Result {
	/**
	 * Null only for results made by createInvalidResult.
	 */
	private ExpressionValue value;

	public static ArithmeticalResult createValidResult(ExpressionValue value) {
		ArithmeticalResult pReturn = new ArithmeticalResult(true, "");
		pReturn.value = value;
		return pReturn;
	}

	public static ArithmeticalResult createValidResult(String value) {
		ArithmeticalResult pReturn = new ArithmeticalResult(true, "");
		pReturn.value = new ExpressionValue(null, value);
		return pReturn;
	}

	public static ArithmeticalResult createValidResult(BigDecimal number) {
		return createValidResult(number.toString());
	}

	/**
	 * Picks the converter flags (false, true) for time-only values and (true, false) otherwise.
	 */
	public static ArithmeticalResult createValidResult(Date dateValue, boolean isTimeOnly) {
		ArithmeticalResult pReturn = new ArithmeticalResult(true, "");

		if (isTimeOnly) {
			pReturn.value = new ExpressionValue(null, new SectionFieldValuesConverter().convertDateToFormatedText(dateValue, false, true));
		} else {
			pReturn.value = new ExpressionValue(null, new SectionFieldValuesConverter().convertDateToFormatedText(dateValue, true, false));
		}

		return pReturn;
	}

	public static ArithmeticalResult createValidAndBlankResult() {
		ArithmeticalResult pReturn = new ArithmeticalResult(true, "");
		pReturn.value = new ExpressionValue(null, "");
		return pReturn;
	}

	/**
	 * Because getValue returns null here, callers must check isValid before using the value.
	 */
	public static ArithmeticalResult createInvalidResult(String message) {
		ArithmeticalResult pReturn = new ArithmeticalResult(false, message);
		pReturn.value = null;
		return pReturn;
	}

	private ArithmeticalResult(boolean valid, String message) {
		super(valid, message);
	}

	public ExpressionValue getValue() {
		return value;
	}

}
