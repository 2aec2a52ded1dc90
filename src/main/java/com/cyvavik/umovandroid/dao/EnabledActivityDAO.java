/*
 * Stores EnabledActivity entries, an id plus a description, in the ENABLEDACTIVITY table. Entries
 * are compared by id and listed in description order.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.EnabledActivity;

public class EnabledActivityDAO extends DAO<EnabledActivity> {

    public EnabledActivityDAO(Context context) {
        super("ENABLEDACTIVITY", context);
    }

    @Override
    protected EnabledActivity readFromCursor(Cursor cursor) {
        EnabledActivity enabledActivity = new EnabledActivity();
        // Both columns are read without checking, so any query feeding this must select id and
        // description.
        enabledActivity.setId(cursor.getLong(cursor.getColumnIndex("id")));
        enabledActivity.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        return enabledActivity;
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(EnabledActivity entity) {
        return new Criteria("id", entity.getId());
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(EnabledActivity enabledActivity, ContentValues values) {
        // Unlike the Dashboard and CustomFieldValue DAOs, the id is always written, even when it
        // is 0.
        values.put("id", enabledActivity.getId());
        values.put("description", enabledActivity.getDescription());
    }

    @Override
    protected String[] getOrderByCollumnNames() {
        // Listing is alphabetical by description rather than by id.
        return new String[]{"description"};
    }
}
