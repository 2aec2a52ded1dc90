/*
 * Maps each GeoPositionHistorical to and from a row of the GEOPOSITIONHISTORICAL table and matches
 * a single record by its id. Records are looked up, updated or removed by task id or by
 * identifier, and every row of a local task id can be moved to a central one. The rows that may be
 * sent are chosen by action and by the complete, onGoing and activitySynchronized flags. Those
 * flags are changed by updateToActivityCompleteByIdentifier, markCompletedActivitiesAsSynchronized
 * and setAllToNotOnGoing, so the order of these calls decides when a row becomes sendable. A count
 * of rows with nonzero coordinates per identifier is also offered.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.GeoPositionHistorical;

import java.util.List;

public class GeoPositionHistoricalDAO extends DAO<GeoPositionHistorical> {

    public GeoPositionHistoricalDAO(Context context) {
        super("GEOPOSITIONHISTORICAL", context);
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(
            GeoPositionHistorical geoPositionHistorical) {
        // Records are compared by id alone.
        return new Criteria("id", geoPositionHistorical.getId());
    }

    @Override
    protected GeoPositionHistorical readFromCursor(Cursor result) {
        GeoPositionHistorical historical = new GeoPositionHistorical();
        historical.setId(result.getLong(result.getColumnIndex("id")));
        historical.setDate(result.getString(result.getColumnIndex("date")));
        historical.setHour(result.getString(result.getColumnIndex("hour")));
        historical.setLatitude(result.getDouble(result.getColumnIndex("latitude")));
        historical.setLongitude(result.getDouble(result.getColumnIndex("longitude")));
        historical.setLocationLatitude(result.getDouble(result.getColumnIndex("locationLatitude")));
        historical.setLocationLongitude(result.getDouble(result.getColumnIndex("locationLongitude")));
        historical.setTaskId(result.getLong(result.getColumnIndex("taskId")));
        historical.setAction(result.getInt(result.getColumnIndex("action")));
        historical.setActivityTaskId(result.getLong(result.getColumnIndex("activityTaskId")));
        historical.setIdentifier(result.getString(result.getColumnIndex("identifier")));
        // The complete column maps to activityComplete; it and the other flag columns read as true
        // only when the stored integer is 1.
        historical.setActivityComplete(result.getInt(result.getColumnIndex("complete")) == 1);
        historical.setObservation(result.getString(result.getColumnIndex("observation")));
        historical.setOnGoing(result.getInt(result.getColumnIndex("onGoing")) == 1);
        historical.setProvider(result.getString(result.getColumnIndex("provider")));
        // hasGPS, gpsEnabled and networkEnabled stay integers here, unlike the boolean flags.
        historical.setHasGPS(result.getInt(result.getColumnIndex("hasGPS")));
        historical.setGpsEnabled(result.getInt(result.getColumnIndex("gpsEnabled")));
        historical.setNetworkEnabled(result.getInt(result.getColumnIndex("networkEnabled")));
        historical.setPhoneBatteryLevel(result.getInt(result.getColumnIndex("phoneBatteryLevel")));
        historical.setNumberOfRetries(result.getInt(result.getColumnIndex("numberOfRetries")));
        historical.setActivitySynchronized(result.getInt(result.getColumnIndex("activitySynchronized")) == 1);
        historical.setPrecision(result.getLong(result.getColumnIndex("precision")));
        historical.setDistanceLastGeocoordinate(result.getDouble(result.getColumnIndex("distanceLastGeocoordinate")));
        historical.setDistanceLastExecution(result.getDouble(result.getColumnIndex("distanceLastExecution")));
        return historical;
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(
            GeoPositionHistorical geoPositionHistorical, ContentValues values) {
        // An id of 0 leaves the id column out of the values, so only records that already carry an
        // id write it.
        if (geoPositionHistorical.getId() != 0) {
            values.put("id", geoPositionHistorical.getId());
        }
        values.put("date", geoPositionHistorical.getDate());
        values.put("hour", geoPositionHistorical.getHour());
        values.put("latitude", geoPositionHistorical.getLatitude());
        values.put("longitude", geoPositionHistorical.getLongitude());
        values.put("locationLatitude", geoPositionHistorical.getLocationLatitude());
        values.put("locationLongitude", geoPositionHistorical.getLocationLongitude());
        values.put("taskId", geoPositionHistorical.getTaskId());
        values.put("action", geoPositionHistorical.getAction());
        values.put("activityTaskId", geoPositionHistorical.getActivityTaskId());
        values.put("identifier", geoPositionHistorical.getIdentifier());
        // complete and onGoing are written explicitly as 1 or 0, matching the equals-1 test in
        // readFromCursor.
        values.put("complete", geoPositionHistorical.isActivityComplete() ? 1 : 0);
        values.put("observation", geoPositionHistorical.getObservation());
        values.put("onGoing", geoPositionHistorical.isOnGoing() ? 1 : 0);
        values.put("provider", geoPositionHistorical.getProvider());
        values.put("hasGPS", geoPositionHistorical.getHasGPS());
        values.put("gpsEnabled", geoPositionHistorical.getGpsEnabled());
        values.put("networkEnabled", geoPositionHistorical.getNetworkEnabled());
        values.put("phoneBatteryLevel", geoPositionHistorical.getPhoneBatteryLevel());
        values.put("numberOfRetries", geoPositionHistorical.getNumberOfRetries());
        // activitySynchronized goes in as a boolean, which ContentValues also stores as 1 or 0.
        values.put("activitySynchronized", geoPositionHistorical.isActivitySynchronized());
        values.put("precision", geoPositionHistorical.getPrecision());
        values.put("distanceLastGeocoordinate", geoPositionHistorical.getDistanceLastGeocoordinate());
        values.put("distanceLastExecution", geoPositionHistorical.getDistanceLastExecution());
    }

    @Override
    protected String[] getOrderByCollumnNames() {
        return new String[]{"id"};
    }

    /**
     * Every row holding the local task id gets the central one, and rows of other tasks are left
     * as they are; for example, local 7 and central 812 move all rows with taskId 7 to 812.
     */
    public DataResult<GeoPositionHistorical> replaceTaskIdWithCentralId(long localTaskId, long centralTaskId) {
        final Criteria criteria = new Criteria("taskId", localTaskId);

        final ContentValues values = new ContentValues();
        values.put("taskId", centralTaskId);

        return update(values, criteria);
    }

    public int getValidCoordinatesCountByIdentifier(String identifier) {
        // A row counts only when both coordinates differ from 0.0, so a row at latitude 0.0 and
        // longitude -51.2 is not counted.
        final Criteria criteria = new Criteria("identifier", identifier)
                .and("latitude", "!=", 0.0)
                .and("longitude", "!=", 0.0);

        return getRecordsCount(criteria);
    }

    public DataResult<GeoPositionHistorical> retrieveByTask(long taskId) {
        final Criteria criteria = new Criteria("taskId", taskId);
        return retrieve(criteria);
    }

    /**
     * Uses the same criteria as getHistoricalsToSendCount, so at the same moment the count and the
     * retrieved rows agree.
     */
    public DataResult<GeoPositionHistorical> retrieveHistoricalsToSend() {

        return retrieve(createCriteriaForHistoricalsThatCanBeSent());
    }

    public int getHistoricalsToSendCount(){
        return getRecordsCount(createCriteriaForHistoricalsThatCanBeSent());
    }

    // action 2 always; action 3 only when complete, not on going and with its activity synchronized
    private Criteria createCriteriaForHistoricalsThatCanBeSent() {
        // The action 3 group is joined with or, so a row passes through either branch; for
        // example, an action 3 row that is complete and not on going still fails until
        // markCompletedActivitiesAsSynchronized has set its flag.
        final Criteria criteria = new Criteria(
                "action",
                2);

        criteria.or(new Criteria(
                "action",
                3)
        .and("complete",true)
                .and("onGoing",false)
                .and("activitySynchronized",true));
        return criteria;
    }

    /**
     * Marks every complete action 3 row as synchronized regardless of onGoing, so such a row is
     * sent only after setAllToNotOnGoing has also cleared its onGoing flag.
     */
    public void markCompletedActivitiesAsSynchronized(){
        ContentValues values = new ContentValues();
        values.put("activitySynchronized",true);

        final Criteria internalEndGeopositionCriteria = new Criteria(
                "action",
                3)
        .and("complete",true);

        update(values, internalEndGeopositionCriteria);
    }

    /**
     * Clears onGoing on every row where it is set.
     */
    public DataResult<GeoPositionHistorical> setAllToNotOnGoing() {
        final Criteria criteria = new Criteria("onGoing", true);
        final ContentValues contentValues = new ContentValues();
        contentValues.put("onGoing", false);
        return update(contentValues, criteria);
    }

    @Override
    public List<GeoPositionHistorical> cursorToList(Cursor cursor, boolean skipEmpty) {
        return super.cursorToList(cursor, skipEmpty);
    }

    public DataResult<GeoPositionHistorical> updateToActivityCompleteByIdentifier(String identifier, boolean activityComplete) {
        final Criteria criteria = new Criteria("identifier", identifier);
        final ContentValues contentValues = new ContentValues();
        // Sets complete on every row with the identifier; this is the flag both the action 3 send
        // rule and markCompletedActivitiesAsSynchronized check.
        contentValues.put("complete", activityComplete);
        return update(contentValues, criteria);
    }

    public DataResult<GeoPositionHistorical> deleteByIdentifier(String identifier) {
        final Criteria criteria = new Criteria("identifier", identifier);
        return delete(criteria);
    }

    public GeoPositionHistorical retrieveByIdentifier(String identifier) {
        final Criteria criteria = new Criteria("identifier", identifier);
        DataResult<GeoPositionHistorical> result = retrieve(criteria);
        return result.getFirstElementFromQueryResult();
    }

    /**
     * validIds is a comma-separated id list placed directly into an id in (...) clause, so "4,7"
     * gives id in (4,7); null or empty input deletes nothing and returns a new DataResult built
     * with true.
     */
    public DataResult<GeoPositionHistorical> deleteByIds(String validIds) {
        if (validIds != null && validIds.length() > 0) {
            final String s = "id" + " in (" + validIds + ")";
            final Criteria criteria = new Criteria("" + s);
            return delete(criteria);
        }
        return new DataResult<GeoPositionHistorical>(true, "", null);
    }
}
