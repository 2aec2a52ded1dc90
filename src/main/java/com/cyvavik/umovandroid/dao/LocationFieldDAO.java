/*
 * Stores the display settings of location fields in LOCATIONFIELD, one row per fieldId, and offers
 * three reads: fields flagged visible, fields flagged showOnEdit, and all fields. The model
 * property showOnView is kept in the column named visible, so readFromCursor and
 * setContentValuesToCreateOrUpdate both map between those two names.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.LocationField;

public class LocationFieldDAO extends DAO<LocationField>{

    public LocationFieldDAO(Context context) {
        super("LOCATIONFIELD", context);
    }

    /**
     * Filters on the visible column, which holds the model's showOnView flag.
     */
    public DataResult<LocationField> retrieveVisibleLocationFields(){
        Criteria criteria = new Criteria("visible", true);
        return this.retrieve(criteria);
    }

    /**
     * Applies no criteria, so every stored field row comes back whatever its visible or showOnEdit
     * flags are.
     */
    public DataResult<LocationField> retrieveVisibleLocationFieldsAndUsedOnCreateNewLocation() {
        return this.retrieveAll();
    }

    public DataResult<LocationField> retrieveVisibleLocationFieldsAndUsedOnEditLocation() {
        Criteria criteria = new Criteria("showOnEdit", true);
        return this.retrieve(criteria);
    }

    @Override
    protected LocationField readFromCursor(Cursor cursor) {

        LocationField locationField = new LocationField();

        locationField.setFieldId(cursor.getInt(cursor.getColumnIndex("fieldId")));
        // The three flags are stored as integers, and only 1 reads as true.
        locationField.setShowOnView(cursor.getInt(cursor.getColumnIndex("visible")) == 1 ? true : false);
        locationField.setShowOnEdit(cursor.getInt(cursor.getColumnIndex("showOnEdit")) == 1 ? true : false);
        locationField.setMandatory(cursor.getInt(cursor.getColumnIndex("mandatory")) == 1 ? true : false);
        locationField.setValue(cursor.getString(cursor.getColumnIndex("value")));
        locationField.setExhibitionIndex(cursor.getInt(cursor.getColumnIndex("exhibitionIndex")));

        return locationField;
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(LocationField locationFields) {
        // fieldId alone identifies a field row, so two fields with the same fieldId map to the
        // same stored row.
        return new Criteria("fieldId", locationFields.getFieldId());
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(LocationField locationFields, ContentValues mValues) {
        mValues.put("fieldId", locationFields.getFieldId());
        mValues.put("visible", locationFields.isShowOnView());
        mValues.put("showOnEdit", locationFields.isShowOnEdit());
        mValues.put("mandatory", locationFields.isMandatory());
        mValues.put("value", locationFields.getValue());
        mValues.put("exhibitionIndex", locationFields.getExhibitionIndex());
    }
}
