/*
 * Maps MobileParameters objects to and from the MOBILEPARAMETERS table, which holds keyboard
 * layouts and types, search options, login flags and the last sync time. getMobileParameters
 * returns every row through retrieveAll with no filter, and the default match for updates and
 * lookups is the id. Boolean settings are written as flags and read back as true only when the
 * column holds 1. The layout strings and the last sync time are stored and read as text.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.MobileParameters;

public class MobileParametersDAO extends DAO<MobileParameters> {

    public MobileParametersDAO(Context context){
        super("MOBILEPARAMETERS", context);
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(MobileParameters mobileParameters , ContentValues values) {
        // Only a non-zero id is written; with an id of 0 the column is left out of the values.
        if (mobileParameters.getId() != 0l) {
            values.put("id", mobileParameters.getId());
        }
        values.put("tasksKeyboardLayout", mobileParameters.getTasksKeyboardLayout());
        values.put("itemsKeyboardLayout", mobileParameters.getItemsKeyboardLayout());
        values.put("arrangeFieldsOrientationHorizontal", mobileParameters.isArrangeFieldsOrientationHorizontal());
        values.put("userLoggedOut", mobileParameters.isUserLoggedOut());
        values.put("keyboardType", mobileParameters.getKeyboardType());
        values.put("additionalSearchType", mobileParameters.getAdditionalSearchType());
        values.put("nextLoginNeedsToBeOnline", mobileParameters.isNextLoginNeedsToBeOnline());
        values.put("optionSearchItems", mobileParameters.getOptionSearchItems());
        values.put("sizeDashTypeOfDrawField", mobileParameters.getSizeDashTypeOfDrawField());
        values.put("lastSyncDateAndTime", mobileParameters.getLastSyncDateAndTime());
        values.put("additionalSearchTypeByItems", mobileParameters.getAdditionalSearchTypeByItems());
    }

    /**
     * Returns all rows, with no criteria applied.
     */
    public DataResult<MobileParameters> getMobileParameters(){
        return retrieveAll();
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(MobileParameters mobileParameters){
        return new Criteria("id",mobileParameters.getId());
    }

    @Override
    protected MobileParameters readFromCursor(Cursor c) {
        MobileParameters mobileParameters = new MobileParameters();
        mobileParameters.setId( c.getLong(c.getColumnIndex("id")) );
        mobileParameters.setTasksKeyboardLayout( c.getString(c.getColumnIndex("tasksKeyboardLayout")) );
        mobileParameters.setItemsKeyboardLayout( c.getString(c.getColumnIndex("itemsKeyboardLayout")) );
        // The four boolean settings are read with == 1, so any other stored number reads as false.
        mobileParameters.setArrangeFieldsOrientationHorizontal(c.getInt(c.getColumnIndex("arrangeFieldsOrientationHorizontal")) == 1);
        mobileParameters.setUserLoggedOut(c.getInt(c.getColumnIndex("userLoggedOut")) == 1);
        mobileParameters.setKeyboardType(c.getInt(c.getColumnIndex("keyboardType")));
        mobileParameters.setAdditionalSearchType(c.getInt(c.getColumnIndex("additionalSearchType")));
        mobileParameters.setNextLoginNeedsToBeOnline(c.getInt(c.getColumnIndex("nextLoginNeedsToBeOnline")) == 1);
        mobileParameters.setOptionSearchItems(c.getInt(c.getColumnIndex("optionSearchItems")));
        mobileParameters.setSizeDashTypeOfDrawField( c.getInt(c.getColumnIndex("sizeDashTypeOfDrawField")) );
        // lastSyncDateAndTime is read with getString, just as it was put as a string.
        mobileParameters.setLastSyncDateAndTime(c.getString(c.getColumnIndex("lastSyncDateAndTime")));
        mobileParameters.setAdditionalSearchTypeByItems( c.getInt(c.getColumnIndex("additionalSearchTypeByItems")) );
        return mobileParameters;
    }

}
