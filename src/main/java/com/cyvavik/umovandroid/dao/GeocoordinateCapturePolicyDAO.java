/*
 * Stores capture time windows per weekday in the GEOCOORDINATECAPTUREPOLICY table, writing the
 * weekday as its type identifier and the start and end times as strings, and reading them back the
 * same way. It also returns every window for one weekday identifier.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.GeocoordinateCapturePolicy;
import com.cyvavik.umovandroid.type.GeocoordinateCapturePolicyDayOfWeekType;

/**
 * DAO das políticas de captura de geocoordenadas
 */
public class GeocoordinateCapturePolicyDAO extends DAO<GeocoordinateCapturePolicy> {

    public GeocoordinateCapturePolicyDAO(Context context) {
        super("GEOCOORDINATECAPTUREPOLICY", context);
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(GeocoordinateCapturePolicy object, ContentValues values) {
        // Only the day identifier and the two times are written; the id is not, although it is
        // read back and used to compare records.
        values.put("dayOfWeek", object.getGeocoordinateCapturePolicyDayOfWeekType().getIdentifier());
        values.put("startTime", object.getStartTime());
        values.put("endTime", object.getEndTime());
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(GeocoordinateCapturePolicy object) {
        return new Criteria("id", object.getId());
    }

    @Override
    protected GeocoordinateCapturePolicy readFromCursor(Cursor result) {
        GeocoordinateCapturePolicy object = new GeocoordinateCapturePolicy();
        object.setId(result.getLong(result.getColumnIndex("id")));
        // parseByIdentifier turns the stored integer back into the weekday type.
        object.setGeocoordinateCapturePolicyDayOfWeekType(GeocoordinateCapturePolicyDayOfWeekType.parseByIdentifier(result.getInt(result.getColumnIndex("dayOfWeek"))));
        object.setStartTime(result.getString(result.getColumnIndex("startTime")));
        object.setEndTime(result.getString(result.getColumnIndex("endTime")));
        return object;
    }

    /**
     * weekday must use the same numbering as the GeocoordinateCapturePolicyDayOfWeekType
     * identifiers, because that is what the dayOfWeek column holds; every policy of that day is
     * returned.
     */
    public DataResult<GeocoordinateCapturePolicy> getCurrentDayOfWeekPolicies(int weekday) {

        final Criteria criteria = new Criteria("dayOfWeek", weekday);

        return retrieve(criteria);
    }

}
