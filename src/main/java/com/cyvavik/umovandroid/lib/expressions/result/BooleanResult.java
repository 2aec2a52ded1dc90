/*
 * Result holding a truth value. Invalid results always hold false, and denyResult negates the
 * value only when the result is valid.
 */
package com.cyvavik.umovandroid.lib.expressions.result;

public class BooleanResult extends Result {
	/**
	 * The default of true applies only when the protected constructor is called directly, because
	 * both factories overwrite it.
	 */
	private boolean value=true;

	protected BooleanResult(boolean valid, String message) {
		super(valid, message);
	}

	public static BooleanResult createValidResult(boolean value) {
		BooleanResult pReturn = new BooleanResult(true, "");
		pReturn.value = value;
		return pReturn;
	}

	public static BooleanResult createInvalidResult(String message) {
		BooleanResult pReturn = new BooleanResult(false, message);
		pReturn.value = false;
		return pReturn;
	}

	public boolean isTrue() {
		return value;
	}

	public boolean isFalse() {
		return !value;
	}

	/**
	 * An invalid result stays false here, so it is never turned into true.
	 */
	public void denyResult() {
		if (isValid()) {
			this.value = !value;
		}
	}
}
