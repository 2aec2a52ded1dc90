/*
 * Base result holding a validity flag and a message. The message is the only field that can change
 * after construction, and ValidationExpressionParser replaces it once evaluation is done.
 */
package com.cyvavik.umovandroid.lib.expressions.result;

public class Result {
	private boolean valid;
	private String message = "";

	public Result(boolean valid, String message) {
		this.valid = valid;
		this.message = message;
	}

	public boolean isValid() {
		return valid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
