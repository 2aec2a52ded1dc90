/*
 * Stores FeatureToggle entries in the FEATURETOGGLE table as a single featureId column. That one
 * column is used for writing, reading, comparing, ordering and as the key field, so a toggle is
 * known solely by its feature id.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.FeatureToggle;

public class FeatureToggleDAO extends DAO<FeatureToggle> {

    public FeatureToggleDAO(Context context) {
        super("FEATURETOGGLE", context);
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(FeatureToggle featureToggle, ContentValues values) {
        // featureId is the only value stored; the object has no other persisted state.
        values.put("featureId", featureToggle.getFeatureId());
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(FeatureToggle featureToggle) {
        // Two toggles are the same row when their featureId matches, in agreement with
        // getKeyField.
        return new Criteria("featureId", featureToggle.getFeatureId());
    }

    @Override
    protected String[] getOrderByCollumnNames() {
        return new String[]{"featureId"};
    }

    @Override
    protected FeatureToggle readFromCursor(Cursor cursor) {
        FeatureToggle featureToggle = new FeatureToggle();
        // Only featureId is restored, matching the single column written in
        // setContentValuesToCreateOrUpdate.
        featureToggle.setFeatureId(cursor.getLong(cursor.getColumnIndex("featureId")));
        return featureToggle;
    }


    @Override
    public String getKeyField() {
        // The key field and the compare criteria both name featureId, so they must change
        // together.
        return "featureId";
    }
}
