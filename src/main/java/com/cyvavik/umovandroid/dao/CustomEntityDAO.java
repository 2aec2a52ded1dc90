/*
 * Maps CustomEntity objects to rows of the CUSTOMENTITY table. The shared DAO base uses
 * readFromCursor to build entities, getDefaultCriteriaToCompare to match existing rows by id, and
 * setContentValuesToCreateOrUpdate to write rows. Custom fields are stored as a single text
 * column.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.lib.vo.CustomEntity;

/**
 * DAO for the CUSTOMENTITY table. Entities are identified by the id received from the server;
 * their custom fields are kept as the text received.
 */
public class CustomEntityDAO extends DAO<CustomEntity> {

    public CustomEntityDAO(Context context) {
        super("CUSTOMENTITY", context);
    }

    @Override
    protected CustomEntity readFromCursor(Cursor cursor) {
        CustomEntity customEntity = new CustomEntity();
        // Columns are looked up by name, so they must match the names written in
        // setContentValuesToCreateOrUpdate.
        customEntity.setId(cursor.getLong(cursor.getColumnIndex("id")));
        customEntity.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        customEntity.setCustomFieldsAsString(cursor.getString(cursor.getColumnIndex("customFieldsAsString")));
        return customEntity;
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(CustomEntity customEntity) {
        // Matching is by id only, so two entities with the same id refer to the same row.
        return new Criteria("id", customEntity.getId());
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(CustomEntity customEntity, ContentValues values) {
        // These are exactly the three columns read back in readFromCursor. A new column has to be
        // added in both places.
        values.put("id", customEntity.getId());
        values.put("description", customEntity.getDescription());
        values.put("customFieldsAsString", customEntity.getCustomFieldsAsString());
    }
}
