/*
 * Stores bare task ids in the TASKCONFERENCE table: each entity is a Long written to and read from
 * the id column, which also serves as the matching key and sort column.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;

public class TaskConferenceDAO extends DAO<Long> {

    public TaskConferenceDAO(Context context) {
        super("TASKCONFERENCE", context);
    }

    @Override protected Criteria getDefaultCriteriaToCompare(Long object) {
        return new Criteria("id", object);
    }

    @Override protected Long readFromCursor(Cursor cursor) {
        // getColumnIndexOrThrow raises IllegalArgumentException if the cursor has no id column.
        return cursor.getLong(cursor.getColumnIndexOrThrow("id"));
    }

    @Override protected void setContentValuesToCreateOrUpdate(Long object, ContentValues contentValues) {
        contentValues.put("id", object);
    }

    @Override protected String[] getOrderByCollumnNames() {
        return new String[] { "id" };
    }
}
