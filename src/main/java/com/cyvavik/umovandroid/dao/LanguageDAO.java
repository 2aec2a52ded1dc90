/*
 * Maps LANGUAGE rows to Language objects and back, while the base DAO runs the queries; the key
 * criteria built here decide which stored row a Language is compared with.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.Language;

/**
 * DAO for the LANGUAGE table: the expressions received from the server, one per key.
 */
public class LanguageDAO extends DAO<Language> {

    public LanguageDAO(Context context) {
        super("LANGUAGE", context);
    }

    @Override
    protected Language readFromCursor(Cursor cursor) {
        Language language = new Language();
        language.setKey(cursor.getString(cursor.getColumnIndex("key")));
        language.setExpression(cursor.getString(cursor.getColumnIndex("expression")));
        return language;
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(Language language) {
        // Only the key column is tested, so two Language objects with the same key and different
        // expressions match the same row.
        return new Criteria("key", language.getKey());
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(Language language, ContentValues values) {
        values.put("key", language.getKey());
        values.put("expression", language.getExpression());
    }
}
