/*
 * Maps each VERSION row to a bare String through DAO's three hooks, so the single version column
 * serves as the row content, the match key and the written value.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;

/**
 * DAO for the VERSION table, which holds the application version the data was stored with.
 */
public class VersionDAO extends DAO<String> {

    public VersionDAO(Context context) {
        super("VERSION", context);
    }

    @Override
    protected String readFromCursor(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("version"));
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(String version) {
        // The version string is its own key: the criteria match rows whose version column equals
        // it.
        return new Criteria("version", version);
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(String version, ContentValues values) {
        values.put("version", version);
    }
}
