/*
 * Stores ActivityLocationMix links, each tying an activity task id, a location id and a mix id, in
 * the ACTIVITYLOCATIONMIX table through the DAO base class. The overrides map the four columns to
 * and from objects and identify rows by id, and the single query filters on both the activity task
 * and the location.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.ActivityLocationMix;
import com.cyvavik.umovandroid.model.DataResult;

/**
 * Class to do CRUD with ActivityLocationMix
 */
public class ActivityLocationMixDAO extends DAO<ActivityLocationMix> {

    public ActivityLocationMixDAO(Context context) {
        // Every inherited operation on this DAO acts on this table.
        super("ACTIVITYLOCATIONMIX", context);
    }

    @Override
    protected ActivityLocationMix readFromCursor(Cursor cursor) {
        ActivityLocationMix activityLocationMix = new ActivityLocationMix();

        // Reads the cursor's current row; the column names must match those written in
        // setContentValuesToCreateOrUpdate.
        activityLocationMix.setId(cursor.getLong(cursor.getColumnIndex("id")));
        activityLocationMix.setActivityTaskId(cursor.getLong(cursor.getColumnIndex("activityTaskId")));
        activityLocationMix.setLocationId(cursor.getLong(cursor.getColumnIndex("locationId")));
        activityLocationMix.setMixId(cursor.getLong(cursor.getColumnIndex("mixId")));

        return activityLocationMix;
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(ActivityLocationMix activityLocationMix) {
        // A row is identified by its id alone.
        return new Criteria("id", activityLocationMix.getId());
    }

    @Override
    protected String[] getOrderByCollumnNames() {
        return new String[]{"id"};
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(ActivityLocationMix activityLocationMix, ContentValues contentValues) {
        // An id of 0 is left out, so the object supplies no id; a nonzero id is written as given.
        if (activityLocationMix.getId() != 0)
            contentValues.put("id", activityLocationMix.getId());

        contentValues.put("activityTaskId", activityLocationMix.getActivityTaskId());
        contentValues.put("locationId", activityLocationMix.getLocationId());
        contentValues.put("mixId", activityLocationMix.getMixId());

    }

    /**
     * Retrieve an ActivityLocationMix by the activity and location related
     *
     * @param activityTaskId ActivityLocationMix ActivityTask owner
     * @param locationId     related to the ActivityLocationMix
     * @return DataResult containing the entities found
     */
    public DataResult<ActivityLocationMix> retrieveByActivityTaskIdAndLocationId(long activityTaskId, long locationId) {
        // Both conditions must hold, and the result holds every matching row, since nothing here
        // limits it to one.
        Criteria criteria = new Criteria("activityTaskId", activityTaskId).and("locationId", locationId);
        return this.retrieve(criteria);
    }
}
