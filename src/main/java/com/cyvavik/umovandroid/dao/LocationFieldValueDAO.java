/*
 * Stores the selectable options of location fields in LOCATIONFIELDVALUE; each option is a fieldId
 * plus a valueId and its description text. Reads come back ordered by valueDescription through the
 * ordering hook, and an option is matched by fieldId and valueId together.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.LocationFieldValue;

public class LocationFieldValueDAO extends DAO<LocationFieldValue> {

    public LocationFieldValueDAO(Context context) {
        super("LOCATIONFIELDVALUE", context);
    }

    /**
     * Returns every option stored under this fieldId, in valueDescription order.
     */
    public DataResult<LocationFieldValue> retrieveByLocationFieldId(int fieldId) {
        Criteria criteria = new Criteria("fieldId", fieldId);
        return this.retrieve(criteria);
    }

    @Override
    protected LocationFieldValue readFromCursor(Cursor cursor) {

        LocationFieldValue locationFieldValue = new LocationFieldValue();

        locationFieldValue.setFieldId(cursor.getInt(cursor.getColumnIndex("fieldId")));
        locationFieldValue.setValueId(cursor.getString(cursor.getColumnIndex("valueId")));
        locationFieldValue.setValueDescription(cursor.getString(cursor.getColumnIndex("valueDescription")));

        return locationFieldValue;
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(LocationFieldValue locationFieldValue) {
        // An option is identified by its field and its value id, so the field's other options stay apart.
        return new Criteria("fieldId", locationFieldValue.getFieldId()).and("valueId", locationFieldValue.getValueId());
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(LocationFieldValue locationFieldValue, ContentValues mValues) {
        mValues.put("fieldId", locationFieldValue.getFieldId());
        mValues.put("valueId", locationFieldValue.getValueId());
        mValues.put("valueDescription", locationFieldValue.getValueDescription());
    }

    /**
     * Sorting by valueDescription rather than valueId orders options by the text they show, not by
     * their ids.
     */
    @Override
    protected String[] getOrderByCollumnNames() {
        return new String[] { "valueDescription" };
    }
}
