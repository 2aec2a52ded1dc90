package com.cyvavik.umovandroid.model;

/**
 * Gives a validation outcome as a status, an optional message and a callback flag, set once
 * through one of three chained constructors.
 */
public class ValidationResult {

	private boolean status;
	private String message;
	private boolean callback;

	public ValidationResult(boolean status) {
		// Chains down to the three-argument constructor with a null message and callback false.
		this(status, null);
	}

	public ValidationResult(boolean status, String message) {
		this(status, message, false);
	}

	public ValidationResult(boolean status, String message, boolean callback) {
		super();
		this.status = status;
		this.message = message;
		this.callback = callback;
	}

	public boolean getStatus() {
		return status;
	}

	public String getMessage() {
		// Turns a null message into an empty string, so callers always get a non-null string.
		return (message == null ? "" : message);
	}

	public boolean isCallback() {
		return callback;
	}

}
