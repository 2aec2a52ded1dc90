/*
 * Holds one record's string fields and hands them out in order through a cursor. Each typed getter
 * consumes exactly one field, so callers must read the fields in the record's layout order.
 */
package com.cyvavik.umovandroid.sync.extraction;

import java.util.List;

public class RecordData {

	private int fieldIndex;

	private List<String> fields;

	public RecordData(List<String> fields) {
		super();

		// The cursor starts before the first field, and every read increments it first, so the
		// first call returns index 0.
		this.fieldIndex = -1;
		this.fields = fields;
	}

	public List<String> getFields() {
		return fields;
	}

	public String getNextString() {
		fieldIndex += 1;
		if (fieldIndex >= fields.size()) {
			// Reading past the last field fails with the offending index; for example, a third
			// read of a two-field record reports index 2.
			throw new EntityExtractorException("Index out of bounds.", fieldIndex);
		}
		return fields.get(fieldIndex);
	}

	public long getNextLong() {
		final String value = getNextString();

		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			throw new EntityExtractorException("Number expected, but was '" + value + "'.", fieldIndex);
		}
	}

	/**
	 * Still consumes the field when it is not a number; only the returned value falls back to the
	 * default.
	 */
	public long getNextLong(long defaultValue) {
		final String value = getNextString();

		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public int getNextInt() {
		final String value = getNextString();

		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new EntityExtractorException("Number expected, but was '" + value + "'.", fieldIndex);
		}
	}

	public int getNextInt(int defaultValue) {
		final String value = getNextString();

		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public double getNextDouble() {
		final String value = getNextString();

		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			throw new EntityExtractorException("Number(double) expected, but was '" + value + "'.", fieldIndex);
		}
	}

	public double getNextDouble(double defaultValue) {
		final String value = getNextString();

		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public boolean getNextBooleanAs1Or0() {
		return getNextBoolean("1");
	}

	public boolean getNextBooleanAsSOrN() {
		return getNextBoolean("S");
	}

	private boolean getNextBoolean(String trueValue) {
		final String value = getNextString();

		// This is an exact, case-sensitive match: only the given marker is true, and any other
		// text, such as '0', 'true' or 'N', is false.
		return value.equals(trueValue);
	}

	public void skip() {
		skip(1);
	}

	public void skip(int steps) {
		// Moves the cursor without a bounds check, so a skip past the end fails only at the next
		// read.
		fieldIndex += steps;
	}

}
