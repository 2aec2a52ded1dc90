/*
 * Resolves a content URI to a file path through the MediaStore DATA column, and deletes content
 * through the resolver.
 */
package com.cyvavik.umovandroid.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {

	private Context context;

	public UriUtils(Context context) {
		this.context = context;
	}

	/**
	 * Reads the first row's DATA column. The cursor is closed in finally, even when
	 * getColumnIndexOrThrow throws.
	 */
	public String getPathByUri(Uri uri) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
		try {
			int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
			cursor.moveToFirst();
			return cursor.getString(columnIndex);
		} finally {
			cursor.close();
		}
	}

	public void deleteContent(Uri uri) {
		context.getContentResolver().delete(uri, null, null);
	}

}
