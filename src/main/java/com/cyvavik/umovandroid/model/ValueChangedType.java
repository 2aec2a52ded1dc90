package com.cyvavik.umovandroid.model;

import java.io.Serializable;

/**
 * Records which kind of change set a value: by the user, by an expression value, or both, since
 * the two flags are independent and both start false.
 */
public class ValueChangedType
	implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean valueChangedByUser;
	private boolean valueChangedByExpressionValue;

	public boolean isValueChangedByUser() {
		return valueChangedByUser;
	}

	public void setValueChangedByUser(boolean valueChangedByUser) {
		this.valueChangedByUser = valueChangedByUser;
	}

	public boolean isValueChangedByExpressionValue() {
		return valueChangedByExpressionValue;
	}

	public void setValueChangedByExpressionValue(boolean valueChangedByExpressionValue) {
		this.valueChangedByExpressionValue = valueChangedByExpressionValue;
	}

}
