/*
 * Maps WorkingJourney objects to rows of the WORKINGJOURNEY table. Each row holds one task's
 * journey totals for one date: first and last execution times, task, worked and not-worked time
 * totals, distance travelled and the executed activity count. Rows are keyed by taskId plus date,
 * and both the default comparison criteria and getWorkingJourneyByTaskIdAndCurrentDate use that
 * key. WorkingJourneyReadyToBeSentDAO maps the same object, with the same columns, to a separate
 * table.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.WorkingJourney;

public class WorkingJourneyDAO extends DAO<WorkingJourney>{
    public WorkingJourneyDAO(Context context) {
        super("WORKINGJOURNEY", context);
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
        // A row is identified by task and date together, so one task can have a separate journey
        // row for each date.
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

    public WorkingJourney getWorkingJourneyByTaskIdAndCurrentDate(long taskId, String currentDate) {
        // Uses the same taskId-and-date pair as getDefaultCriteriaToCompare and keeps only the
        // first matching row.
        return retrieve(new Criteria("taskId", taskId).and("date" ,currentDate)).getFirstElementFromQueryResult();
    }

    public DataResult<WorkingJourney> retrieveByTaskId(long id) {
        // Returns the task's journey rows for all dates.
        return retrieve(new Criteria("taskId", id));
    }

    public DataResult<WorkingJourney> deleteByTaskId(long taskId) {
        // Deletes the task's rows for all dates in WORKINGJOURNEY only; the
        // WORKINGJOURNEYREADYTOBESENT table is not touched by this call.
        return delete(new Criteria("taskId", taskId));
    }
}
