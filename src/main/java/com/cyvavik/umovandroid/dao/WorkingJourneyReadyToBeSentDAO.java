/*
 * Maps WorkingJourney objects to the WORKINGJOURNEYREADYTOBESENT table, using the same thirteen
 * columns and the same taskId-plus-date key as WorkingJourneyDAO. Only the table name passed to
 * the base DAO differs, so the two DAOs read and write separate tables. A change to a column or
 * its type has to be made in both classes to keep them in step. This class adds no query methods
 * of its own.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.WorkingJourney;

public class WorkingJourneyReadyToBeSentDAO extends DAO<WorkingJourney>{
    public WorkingJourneyReadyToBeSentDAO(Context context) {
        super("WORKINGJOURNEYREADYTOBESENT", context);
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(WorkingJourney object, ContentValues contentValues) {
        contentValues.put("taskId", object.getTaskId());
        contentValues.put("date", object.getDate());
        contentValues.put("clientId", object.getClientId());
        contentValues.put("agentId", object.getAgentId());
        contentValues.put("dateHourFirstExecution", object.getDateHourFirstExecution());
        contentValues.put("dateHourLastExecution", object.getDateHourLastExecution());
        contentValues.put("totalTaskTime", object.getTotalTaskTime());
        contentValues.put("totalWorkedTime", object.getTotalWorkedTime());
        contentValues.put("totalNotWorkedTime", object.getTotalNotWorkedTime());
        contentValues.put("totalTimeWithoutExecution", object.getTotalTimeWithoutExecution());
        contentValues.put("totalTraveledDistance", object.getTotalTraveledDistance());
        contentValues.put("negativeExecution", object.getNegativeExecution());
        contentValues.put("totalExecutedActivities", object.getTotalExecutedActivities());

    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(WorkingJourney object) {
        // Rows are identified by task and date together, the same key WorkingJourneyDAO uses for
        // the same object.
        return new Criteria("taskId", object.getTaskId()).and("date", object.getDate());
    }

    @Override
    protected WorkingJourney readFromCursor(Cursor cursor) {
        WorkingJourney workingJourney = new WorkingJourney();
        workingJourney.setTaskId(cursor.getLong(cursor.getColumnIndex("taskId")));
        workingJourney.setDate(cursor.getString(cursor.getColumnIndex("date")));
        workingJourney.setClientId(cursor.getLong(cursor.getColumnIndex("clientId")));
        workingJourney.setAgentId(cursor.getLong(cursor.getColumnIndex("agentId")));
        workingJourney.setDateHourFirstExecution(cursor.getString(cursor.getColumnIndex("dateHourFirstExecution")));
        workingJourney.setDateHourLastExecution(cursor.getString(cursor.getColumnIndex("dateHourLastExecution")));
        workingJourney.setTotalTaskTime(cursor.getString(cursor.getColumnIndex("totalTaskTime")));
        workingJourney.setTotalWorkedTime(cursor.getString(cursor.getColumnIndex("totalWorkedTime")));
        workingJourney.setTotalNotWorkedTime(cursor.getString(cursor.getColumnIndex("totalNotWorkedTime")));
        workingJourney.setTotalTimeWithoutExecution(cursor.getString(cursor.getColumnIndex("totalTimeWithoutExecution")));
        workingJourney.setTotalTraveledDistance(cursor.getDouble(cursor.getColumnIndex("totalTraveledDistance")));
        workingJourney.setNegativeExecution(cursor.getString(cursor.getColumnIndex("negativeExecution")));
        workingJourney.setTotalExecutedActivities(cursor.getInt(cursor.getColumnIndex("totalExecutedActivities")));

        return workingJourney;
    }
}
