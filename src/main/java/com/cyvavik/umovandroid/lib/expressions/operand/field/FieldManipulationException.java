package com.cyvavik.umovandroid.lib.expressions.operand.field;

/**
 * Failure while reading or writing a field of the activity. Error ids: 1 ambiguous field, 2 field
 * not found, 3 value exceeds the field size.
 */
public class FieldManipulationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private int errorId;

	public FieldManipulationException(int errorId) {
		super("Field manipulation error " + errorId);
		this.errorId = errorId;
	}

	public int getErrorId() {
		return errorId;
	}
}
