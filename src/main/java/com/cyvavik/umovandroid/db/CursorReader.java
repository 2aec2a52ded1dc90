package com.cyvavik.umovandroid.db;

import android.database.Cursor;

/**
 * Reads the current row of a cursor by column name. A column the query did not select reads as
 * null (text) or 0 (numbers), so one readFromCursor can serve selects with different columns.
 */
public class CursorReader {

	private Cursor cursor;

	public CursorReader(Cursor cursor) {
		this.cursor = cursor;
	}

	public String getString(String columnName) {
		int index = cursor.getColumnIndex(columnName);
		return index == -1 ? null : cursor.getString(index);
	}

	public int getInt(String columnName) {
		int index = cursor.getColumnIndex(columnName);
		return index == -1 ? 0 : cursor.getInt(index);
	}

	public long getLong(String columnName) {
		int index = cursor.getColumnIndex(columnName);
		return index == -1 ? 0 : cursor.getLong(index);
	}

	public double getDouble(String columnName) {
		int index = cursor.getColumnIndex(columnName);
		return index == -1 ? 0 : cursor.getDouble(index);
	}
}
