/*
 * Keeps ActivityHistorical records in the ACTIVITYHISTORICALREADYTOBESENT table, using the same
 * DAO base class and column layout as the main historical table. The overrides convert between
 * objects and rows, and the public methods each build a Criteria and hand it to an inherited
 * delete, count or retrieve call. Rows can be found by id or task, counted by task or by the
 * mandatory sync flag, and deleted either as background executions or by a list of ids. Only the
 * completed and blockActivityTaskExecutionEdit columns of the main mapping are absent here.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;

import java.util.List;

/**
 * Data access class to do CRUD with ActivityHistoricalReadyToBeSent
 */
public class ActivityHistoricalReadyToBeSentDAO extends DAO<ActivityHistorical> {


    public ActivityHistoricalReadyToBeSentDAO(Context context) {
        // All inherited operations on this DAO act on this table name.
        super("ACTIVITYHISTORICALREADYTOBESENT", context);
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(ActivityHistorical activityHistorical, ContentValues contentValues) {

        // The id is always written, even when it is 0, so each row keeps the id of the
        // ActivityHistorical it was built from.
        contentValues.put("id", activityHistorical.getId());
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
        contentValues.put("requestHistoricalApproval", activityHistorical.isRequestHistoricalApproval());
        // Neither completed nor blockActivityTaskExecutionEdit is written here, and readFromCursor
        // does not read them either, so objects loaded from this table keep whatever values a new
        // ActivityHistorical starts with for those two properties.
        contentValues.put("hasAudioByActivityTask", activityHistorical.isHasAudioByActivityTask());

    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(ActivityHistorical activityHistorical) {
        // A row is addressed by id alone, and that id is the one copied from the historical.
        return new Criteria("id", activityHistorical.getId());
    }

    @Override
    protected String[] getOrderByCollumnNames() {
        // Supplies id as the single ordering column the base DAO uses for this table.
        return new String[]{"id"};
    }

    @Override
    protected ActivityHistorical readFromCursor(Cursor cursor) {
        // Reads the cursor's current row with the same column names written above; integer flags
        // become true only when they equal 1.
        ActivityHistorical activityHistorical = new ActivityHistorical();

        activityHistorical.setId(cursor.getLong(cursor.getColumnIndex("id")));
        activityHistorical.setTaskId(cursor.getLong(cursor.getColumnIndex("taskId")));
        activityHistorical.setActivityId(cursor.getLong(cursor.getColumnIndex("activityId")));
        activityHistorical.setDateAndTimeStart(cursor.getString(cursor.getColumnIndex("dateAndTimeStart")));
        activityHistorical.setDateAndTimeFinish(cursor.getString(cursor.getColumnIndex("dateAndTimeFinish")));
        activityHistorical.setIdentifier(cursor.getString(cursor.getColumnIndex("photoIdentifier")));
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
        activityHistorical.setRequestHistoricalApproval(cursor.getInt(cursor.getColumnIndex("requestHistoricalApproval")) == 1);
        activityHistorical.setHasAudioByActivityTask(cursor.getInt(cursor.getColumnIndex("hasAudioByActivityTask")) == 1);

        return activityHistorical;
    }

    /**
     * Delete all ActivityHistoricalReadyToBeSent marked as background execution.
     */
    public DataResult<ActivityHistorical> deleteBackgroundHistoricals() {
        // Removes every row whose backgroundExecution flag is set, across all tasks, and returns
        // the base delete result.
        Criteria criteria = new Criteria("backgroundExecution", true);
        return this.delete(criteria);
    }

    /**
     * Verify if an ActivityHistoricalReadyToBeSent exists into the database.
     *
     * @param activityHistoricalId to check
     * @return true if the activityHistorical exists
     */
    public boolean thereIsActivityHistoricalReadyToBeSent(long activityHistoricalId) {
        Criteria criteria = new Criteria("id", activityHistoricalId);
        // True only when exactly one row has this id; a count of 0, or of 2 or more, gives false.
        return this.getRecordsCount(criteria) == 1;
    }

    /**
     * Check if there is historicals ready to be sent to the central by a task
     *
     * @param taskId identifier of the task
     * @return true if there are registers ready to be sent
     */
    public boolean thereAreHistoricalsReadyToBeSentByTaskId(long taskId) {
        Criteria criteria = new Criteria("taskId", taskId);
        // True when at least one row belongs to the task.
        return this.getRecordsCount(criteria) > 0;
    }

    /**
     * Remove the sent historicals using a list of Id to do this remotion.
     *
     * @param activityHistoricalSentIdsToLocalDelete ids of the historicals to delete
     */
    public DataResult<ActivityHistorical> deleteSentHistoricals(List<Long> activityHistoricalSentIdsToLocalDelete) {
        // The ids are passed as a list with the IN operator, so one delete call removes every
        // listed row.
        Criteria criteria = new Criteria("id", "IN", activityHistoricalSentIdsToLocalDelete);
        return this.delete(criteria);
    }

    /**
     * Get the count of the historicals waiting for the mandatory synchronization
     *
     * @return count of waiting historicals
     */
    public int getHistoricalsWaitingForMandatorySyncCount() {
        // Counts rows across all tasks whose waitingForMandatorySync flag is set.
        Criteria criteria = new Criteria("waitingForMandatorySync", true);
        return this.getRecordsCount(criteria);
    }

    /**
     * Retrieve ActivityHistoricalReadyToBeSent by task id
     *
     * @return ActivityHistoricalReadyToBeSent
     */
    public DataResult<ActivityHistorical> retrieveByTaskId(long id) {
        // The id argument is matched against taskId, not against the row id.
        Criteria criteria = new Criteria("taskId", id);
        return this.retrieve(criteria);
    }
}
