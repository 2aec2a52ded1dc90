/*
 * Maps TimeWorkIntervals objects to and from rows of the TIMEWORKINTERVALS table. Each row holds
 * client and agent ids, a date, up to five start/end hour pairs and a mustSend flag. The generic
 * DAO base is given the table name and relies on the three overrides: values for writes, the
 * criteria that identify an object's row, and reading a row back into an object. The extra queries
 * form a send cycle: retrieveMustSend finds flagged rows, and updateToSent clears the flag for one
 * date.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.TimeWorkIntervals;

public class TimeWorkIntervalsDAO extends DAO<TimeWorkIntervals> {

    public TimeWorkIntervalsDAO(Context context) {
        super("TIMEWORKINTERVALS", context);
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(TimeWorkIntervals object, ContentValues contentValues) {
        contentValues.put("clientId", object.getClientId());
        contentValues.put("agentId", object.getAgentId());
        contentValues.put("date", object.getDate());
        contentValues.put("initialHour1", object.getInitialHour1());
        contentValues.put("finalHour1", object.getFinalHour1());
        contentValues.put("initialHour2", object.getInitialHour2());
        contentValues.put("finalHour2", object.getFinalHour2());
        contentValues.put("initialHour3", object.getInitialHour3());
        contentValues.put("finalHour3", object.getFinalHour3());
        contentValues.put("initialHour4", object.getInitialHour4());
        contentValues.put("finalHour4", object.getFinalHour4());
        contentValues.put("initialHour5", object.getInitialHour5());
        contentValues.put("finalHour5", object.getFinalHour5());
        contentValues.put("mustSend", object.isMustSend());
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(TimeWorkIntervals object) {
        return new Criteria("date", object.getDate());
    }

    @Override
    protected TimeWorkIntervals readFromCursor(Cursor cursor) {
        TimeWorkIntervals timeWorkIntervals = new TimeWorkIntervals();
        timeWorkIntervals.setClientId(cursor.getLong(cursor.getColumnIndex("clientId")));
        timeWorkIntervals.setAgentId(cursor.getLong(cursor.getColumnIndex("agentId")));
        timeWorkIntervals.setDate(cursor.getString(cursor.getColumnIndex("date")));
        timeWorkIntervals.setInitialHour1(cursor.getString(cursor.getColumnIndex("initialHour1")));
        timeWorkIntervals.setFinalHour1(cursor.getString(cursor.getColumnIndex("finalHour1")));
        timeWorkIntervals.setInitialHour2(cursor.getString(cursor.getColumnIndex("initialHour2")));
        timeWorkIntervals.setFinalHour2(cursor.getString(cursor.getColumnIndex("finalHour2")));
        timeWorkIntervals.setInitialHour3(cursor.getString(cursor.getColumnIndex("initialHour3")));
        timeWorkIntervals.setFinalHour3(cursor.getString(cursor.getColumnIndex("finalHour3")));
        timeWorkIntervals.setInitialHour4(cursor.getString(cursor.getColumnIndex("initialHour4")));
        timeWorkIntervals.setFinalHour4(cursor.getString(cursor.getColumnIndex("finalHour4")));
        timeWorkIntervals.setInitialHour5(cursor.getString(cursor.getColumnIndex("initialHour5")));
        timeWorkIntervals.setFinalHour5(cursor.getString((cursor.getColumnIndex("finalHour5"))));
        // mustSend is stored as an integer; 1 gives true, and any other value, including 0, gives
        // false.
        timeWorkIntervals.setMustSend(cursor.getInt(cursor.getColumnIndex("mustSend")) == 1);

        return timeWorkIntervals;
    }

    public TimeWorkIntervals retrieveByDate(String date) {
        // Uses the same date-only condition as getDefaultCriteriaToCompare and keeps just the
        // first matching row.
        return retrieve(new Criteria("date", date)).getFirstElementFromQueryResult();
    }

    public DataResult<TimeWorkIntervals> retrieveMustSend() {
        return retrieve(new Criteria("mustSend", true));
    }

    /**
     * Clears mustSend on every row with the given date by updating only that one column, so the
     * interval hours are left as they were.
     */
    public DataResult updateToSent(String date) {
        Criteria sqlCriteria = new Criteria("date", date);
        ContentValues contentValues = new ContentValues();
        contentValues.put("mustSend", false);
        return update(contentValues, sqlCriteria);
    }

}
