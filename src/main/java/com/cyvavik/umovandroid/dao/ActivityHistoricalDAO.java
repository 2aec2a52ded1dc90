/*
 * Maps ActivityHistorical objects to and from rows of the ACTIVITYHISTORICAL table, on top of the
 * generic DAO base class. The overrides tell the base how to build an object from a cursor row,
 * which column values to write, how to pick out one stored row (by id) and which column to order
 * by. Each public query builds a Criteria from its arguments and passes it to an inherited
 * retrieve, update or count method, returning that method's result unchanged. The only state is
 * the table name and context passed to the base constructor.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Task;

import java.util.List;

/**
 * Class to do CRUD with ActivityHistorical
 */
public class ActivityHistoricalDAO extends DAO<ActivityHistorical> {

    public ActivityHistoricalDAO(Context context) {
        // Every inherited query, update and count issued through this DAO runs against this table
        // name.
        super("ACTIVITYHISTORICAL", context);
    }

    @Override
    protected ActivityHistorical readFromCursor(Cursor cursor) {
        // Reads only the row the cursor is currently on; moving the cursor is left to the caller.
        // Two columns are named differently from their properties, photoIdentifier for identifier
        // and completedItemGroupsIdsList for completedItemGroupsList, so a rename must be made in
        // both this method and setContentValuesToCreateOrUpdate.
        ActivityHistorical activityHistorical = new ActivityHistorical();

        activityHistorical.setId(cursor.getLong(cursor.getColumnIndex("id")));
        activityHistorical.setTaskId(cursor.getLong(cursor.getColumnIndex("taskId")));
        activityHistorical.setActivityId(cursor.getLong(cursor.getColumnIndex("activityId")));
        activityHistorical.setDateAndTimeStart(cursor.getString(cursor.getColumnIndex("dateAndTimeStart")));
        activityHistorical.setDateAndTimeFinish(cursor.getString(cursor.getColumnIndex("dateAndTimeFinish")));
        activityHistorical.setIdentifier(cursor.getString(cursor.getColumnIndex("photoIdentifier")));
        // Boolean flags are stored as integers and read back by comparing with 1, so only a stored
        // 1 yields true and 0, or any other number, yields false.
        activityHistorical.setChangeStatusToReturnedFromField(cursor.getInt(cursor.getColumnIndex("changeStatusToReturnedFromField")) == 1);
        activityHistorical.setSyncCounter(cursor.getLong(cursor.getColumnIndex("syncCounter")));
        activityHistorical.setCompletedSectionsIdsList(cursor.getString(cursor.getColumnIndex("completedSectionsIdsList")));
        activityHistorical.setTaskUsingInternalId(cursor.getInt(cursor.getColumnIndex("taskUsingInternalId")) == 1);
        activityHistorical.setActivityTaskDescription(cursor.getString(cursor.getColumnIndex("activityTaskDescription")));
        activityHistorical.setActivityTaskAlternativeId(cursor.getString(cursor.getColumnIndex("activityTaskAlternativeId")));
        activityHistorical.setCompletedItemGroupsList(cursor.getString(cursor.getColumnIndex("completedItemGroupsIdsList")));
        activityHistorical.setWaitingForMandatorySync(cursor.getInt(cursor.getColumnIndex("waitingForMandatorySync")) == 1);
        activityHistorical.setLocationDescription(cursor.getString(cursor.getColumnIndex("locationDescription")));
        activityHistorical.setBackgroundExecution(cursor.getInt(cursor.getColumnIndex("backgroundExecution")) == 1);
        activityHistorical.setBlockActivityTaskExecutionEdit(cursor.getInt(cursor.getColumnIndex("blockActivityTaskExecutionEdit")) == 1);
        activityHistorical.setRequestHistoricalApproval(cursor.getInt(cursor.getColumnIndex("requestHistoricalApproval")) == 1);
        activityHistorical.setHasAudioByActivityTask(cursor.getInt(cursor.getColumnIndex("hasAudioByActivityTask")) == 1);
        activityHistorical.setCompleted(cursor.getInt(cursor.getColumnIndex("completed")) == 1);

        return activityHistorical;
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(ActivityHistorical activityHistorical) {
        // A stored row is identified by its id alone, so two objects with the same id refer to the
        // same row.
        return new Criteria("id", activityHistorical.getId());
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(ActivityHistorical activityHistorical, ContentValues contentValues) {

        // An id of 0 is left out of the values entirely, so this object supplies no id for the
        // row; any nonzero id is written as given.
        if (activityHistorical.getId() != 0)
            contentValues.put("id", activityHistorical.getId());

        // The column names here must match those read in readFromCursor; boolean getters are put
        // as Boolean values, which readFromCursor reads back through getInt.
        contentValues.put("taskId", activityHistorical.getTaskId());
        contentValues.put("activityId", activityHistorical.getActivityId());
        contentValues.put("dateAndTimeStart", activityHistorical.getDateAndTimeStart());
        contentValues.put("dateAndTimeFinish", activityHistorical.getDateAndTimeFinish());
        contentValues.put("photoIdentifier", activityHistorical.getIdentifier());
        contentValues.put("changeStatusToReturnedFromField", activityHistorical.isChangeStatusToReturnedFromField());
        contentValues.put("syncCounter", activityHistorical.getSyncCounter());
        contentValues.put("completedSectionsIdsList", activityHistorical.getCompletedSectionsIdsList());
        contentValues.put("taskUsingInternalId", activityHistorical.isTaskUsingInternalId());
        contentValues.put("activityTaskDescription", activityHistorical.getActivityTaskDescription());
        contentValues.put("activityTaskAlternativeId", activityHistorical.getActivityTaskAlternativeId());
        contentValues.put("completedItemGroupsIdsList", activityHistorical.getCompletedItemGroupsList());
        contentValues.put("waitingForMandatorySync", activityHistorical.isWaitingForMandatorySync());
        contentValues.put("locationDescription", activityHistorical.getLocationDescription());
        contentValues.put("backgroundExecution", activityHistorical.isBackgroundExecution());
        contentValues.put("blockActivityTaskExecutionEdit", activityHistorical.isBlockActivityTaskExecutionEdit());
        contentValues.put("completed", activityHistorical.isCompleted());
        contentValues.put("requestHistoricalApproval", activityHistorical.isRequestHistoricalApproval());
        contentValues.put("hasAudioByActivityTask", activityHistorical.isHasAudioByActivityTask());
    }

    @Override
    protected String[] getOrderByCollumnNames() {
        // Supplies id as the single ordering column that the base DAO uses for this table.
        return new String[]{"id"};
    }

    /**
     * Replace the current taskId during offline UsingId with the central new generated Id
     *
     * @param taskId        current Id (the one generated during offline)
     * @param centralTaskId central Id (the one generated in the central)
     */
    public DataResult<ActivityHistorical> replaceTaskIdWithCentralId(long taskId, long centralTaskId) {
        // Matches every row still carrying the offline task id, not just one; for example, with
        // taskId 5 and centralTaskId 1200, all rows with taskId 5 get taskId 1200.
        Criteria criteria = new Criteria("taskId", taskId);

        ContentValues contentValues = new ContentValues();
        contentValues.put("taskId", centralTaskId);
        // Clearing the flag marks the rewritten rows as now pointing at a central id rather than
        // an internally generated one.
        contentValues.put("taskUsingInternalId", false);

        return update(contentValues, criteria);
    }

    /**
     * Retrieve the activityHistoricals from the informed task, not in the list of taskActivityIds
     */
    public DataResult<ActivityHistorical> retrieveByTaskIdAndActivityIdNotIn(long taskId, List<Long> taskActivityIds) {
        Criteria criteria = new Criteria("taskId", taskId);

        // With an empty list no exclusion clause is added, so every historical of the task is
        // returned; a null list throws when size() is called.
        if (taskActivityIds.size() > 0) {
            StringBuilder notInList = new StringBuilder();
            // Builds the clause by appending each id followed by a comma, then dropping the last
            // comma; for the ids 3 and 7 the text becomes "activityId not in(3,7)".
            notInList.append("activityId not in(");
            for (Long id : taskActivityIds) {
                notInList.append(id.longValue());
                notInList.append(',');
            }
            notInList.deleteCharAt(notInList.length() - 1);
            notInList.append(')');

            // The raw clause text is ANDed onto the taskId condition, and the ids are written
            // straight into it as numbers.
            criteria.and(new Criteria(notInList.toString()));
        }

        return retrieve(criteria);
    }

    /**
     * Retrieve the activityHistoricals from the informed task
     */
    public DataResult<ActivityHistorical> retrieveByTask(long taskId) {
        Criteria criteria = new Criteria("taskId", taskId);
        return retrieve(criteria);
    }

    /**
     * Retrieve the activityHistoricals from the informed task and activityTaskId
     */
    public DataResult<ActivityHistorical> retrieveByTaskAndActivityTask(long taskId, long activityTaskId) {
        Criteria criteria = new Criteria("taskId", taskId);
        // Adds conditions on the activity and on backgroundExecution, so rows marked as background
        // executions are never returned here.
        criteria.and("activityId", activityTaskId);
        criteria.and("backgroundExecution", false);
        return retrieve(criteria);
    }

    /**
     * Retrieve the activityHistoricals by activityId
     */
    public DataResult<ActivityHistorical> retrieveByActivityId(long activityId) {
        // Filters by activity only, so matching rows from every task are returned.
        Criteria criteria = new Criteria("activityId", activityId);
        return retrieve(criteria);
    }

    /**
     * Retrieve the count of the ActivityHistoricals related to a Task
     */
    public int countHistoricalsByTaskId(long taskId){
        Criteria criteria = new Criteria("taskId",taskId);
        // Counts rows matching the task id, whatever their completed state.
        return this.getRecordsCount(criteria);
    }

    /**
     * Verify if there are activities historicals marked as completed
     * @return true if there are completed historicals
     */
    public boolean thereAreCompletedHistoricals() {
        // Looks across every task, not one; any single completed row makes the result true.
        Criteria criteria = new Criteria("completed", true);
        return this.getRecordsCount(criteria) > 0;
    }

    /**
     * Verify if there are ActivityTaskHistoricals marked as not completed in a determined Task
     * @return true if there are incompleted historicals
     */
    public boolean thereAreIncompletedHistoricals(Task task) {
        // The task must not be null, because its id is read to build the condition; the result is
        // true when at least one row of that task has completed false.
        Criteria criteria = new Criteria("completed", false).and("taskId", task.getId());
        return this.getRecordsCount(criteria) > 0;
    }

    /**
     * Retrieve a DataResult containing a list of completed ActivityHistoricals
     * @return a completed ActivityHistoricals list
     */
    public DataResult<ActivityHistorical> retrieveCompletedHistoricals(){
        // Returns completed rows from every task, in the base DAO's id ordering.
        Criteria criteria = new Criteria("completed", true);
        return this.retrieve(criteria);
    }
}
