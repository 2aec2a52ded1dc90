/*
 * Maps the CUSTOMTHEME row to a CustomTheme and back: readFromCursor copies the three columns of
 * the current cursor row into a new object, and setContentValuesToCreateOrUpdate puts the same
 * three columns for a write that the base DAO runs.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;

/**
 * DAO for the CUSTOMTHEME table, which holds at most one theme. The theme has no key, so the
 * default criteria match every row.
 */
public class CustomThemeDAO extends DAO<CustomTheme> {

    public CustomThemeDAO(Context context) {
        super("CUSTOMTHEME", context);
    }

    @Override
    protected CustomTheme readFromCursor(Cursor cursor) {
        CustomTheme customTheme = new CustomTheme();
        // Columns are found by name, so each name here must match the table and the matching put
        // below.
        customTheme.setComponentsPrimaryColor(cursor.getInt(cursor.getColumnIndex("componentsPrimaryColor")));
        customTheme.setButtonsIconsGroup(cursor.getInt(cursor.getColumnIndex("buttonsIconsGroup")));
        // Only 1 reads as true.
        customTheme.setShowFieldTypeIcon(cursor.getInt(cursor.getColumnIndex("showFieldTypeIcon")) == 1);
        return customTheme;
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(CustomTheme customTheme) {
        return null;
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(CustomTheme customTheme, ContentValues values) {
        values.put("componentsPrimaryColor", customTheme.getComponentsPrimaryColor());
        values.put("buttonsIconsGroup", customTheme.getButtonsIconsGroup());
        // The Boolean is bound as 1 or 0, which the read above turns back into the same value with
        // its comparison.
        values.put("showFieldTypeIcon", customTheme.isShowFieldTypeIcon());
    }
}
