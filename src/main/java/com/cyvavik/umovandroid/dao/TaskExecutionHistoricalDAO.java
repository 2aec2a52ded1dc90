/*
 * Persists task execution history entries in TASKEXECUTIONHISTORICAL. Each entry is tied to a task
 * and an activity historical id and carries a type, a timestamp string, a sync counter and
 * completed and background flags. Entries are marked completed per task together with a sync
 * counter. Completed entries are retrieved, counted or deleted by id, while incomplete ones are
 * removed per task or per type. Rows are matched by id, and task ids can be rewritten in bulk.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.TaskExecutionHistorical;

import java.util.List;

public class TaskExecutionHistoricalDAO extends DAO<TaskExecutionHistorical> {

	public TaskExecutionHistoricalDAO(Context context) {
		super("TASKEXECUTIONHISTORICAL", context);
	}

	@Override protected Criteria getDefaultCriteriaToCompare(TaskExecutionHistorical object) {
		return new Criteria("id", object.getId());
	}

	@Override protected TaskExecutionHistorical readFromCursor(Cursor cursor) {
		TaskExecutionHistorical object = new TaskExecutionHistorical();

		object.setId(cursor.getLong(cursor.getColumnIndex("id")));
		object.setTaskId(cursor.getLong(cursor.getColumnIndex("taskId")));
		object.setHistoricalType(cursor.getInt(cursor.getColumnIndex("historicalType")));
		object.setDateAndTime(cursor.getString(cursor.getColumnIndex("dateAndTime")));
		object.setSyncCounter(cursor.getLong(cursor.getColumnIndex("syncCounter")));
		object.setCompleted(cursor.getInt(cursor.getColumnIndex("completed")) == 1);
		object.setActivityHistoricalId(cursor.getLong(cursor.getColumnIndex("activityHistoricalId")));
		object.setBackgroundExecution(cursor.getInt(cursor.getColumnIndex("backgroundExecution")) == 1);

		return object;
	}

	@Override protected void setContentValuesToCreateOrUpdate(TaskExecutionHistorical object, ContentValues values) {
		// An id of 0 is treated as unset and left out of the values, so the id column is not
		// written; any other id is written as given.
		if (object.getId() != 0)
			values.put("id", object.getId());

		values.put("taskId", object.getTaskId());
		values.put("historicalType", object.getHistoricalType());
		values.put("dateAndTime", object.getDateAndTime());
		values.put("syncCounter", object.getSyncCounter());
		values.put("completed", object.isCompleted());
		values.put("activityHistoricalId", object.getActivityHistoricalId());
		values.put("backgroundExecution", object.isBackgroundExecution());
	}

    /**
     * Rewrites the task id on every entry that still carries taskIdBackend, whether completed or
     * not, so later lookups by taskId find them under the new id.
     */
    public DataResult<TaskExecutionHistorical> replaceTaskIdWithCentralId(long taskIdBackend, long taskId) {
        Criteria criteria = new Criteria("taskId",taskIdBackend);
        ContentValues values = new ContentValues();
        values.put("taskId", taskId);

        return update(values, criteria);
    }

	@Override protected String[] getOrderByCollumnNames() {
		return new String[] { "id" };
	}

	public DataResult<TaskExecutionHistorical> retrieveCompletedHistoricals() {
		// Spans all tasks; only the completed flag filters.
		Criteria criteria = new Criteria("completed", true);

		return retrieve(criteria);
	}

	public int getCompletedHistoricalsCount() {
		Criteria criteria = new Criteria("completed", true);

		return getRecordsCount(criteria);
	}

	public DataResult<TaskExecutionHistorical> deleteIncompletedHistoricalsByTaskId(long taskId) {
		// Completed entries of the task are kept; only those still marked incomplete are removed.
		Criteria criteria = new Criteria("completed", false).and("taskId", taskId);

		return delete(criteria);
	}

	/**
	 * Marks every entry of the task completed and stamps it with syncCounter, whatever its
	 * historicalType; entries that were already completed have their previous counter overwritten.
	 */
	public DataResult<TaskExecutionHistorical> completeExecutionBeginHistoricalsByTaskId(long taskId, long syncCounter) {
		// Definir o valor do campo "completed"
		ContentValues values = new ContentValues();
		values.put("completed", true);
		values.put("syncCounter", syncCounter);

		Criteria criteria = new Criteria("taskId", taskId);

		return update(values, criteria);
	}

	public DataResult<TaskExecutionHistorical> deleteByTaskAndHistoricalType(long taskId, int historicalType) {
		// The three conditions are ANDed, so completed entries of that type survive; only
		// incomplete ones for the exact task and type are removed.
		Criteria criteria = new Criteria("taskId", taskId).and("historicalType", historicalType).and("completed", false);

		return delete(criteria);
	}

	public DataResult<TaskExecutionHistorical> retrieveIncompletedHistoricalByTaskId(long taskId) {
		Criteria criteria = new Criteria("taskId", taskId).and("completed", false);

		return retrieve(criteria);
	}

	public DataResult<TaskExecutionHistorical> deleteByActivityHistoricalId(long activityHistoricalId) {
		// Removes entries linked to the activity historical, whatever their task or completed
		// state.
		Criteria criteria = new Criteria("activityHistoricalId", activityHistoricalId);

		return delete(criteria);
	}

    public DataResult<TaskExecutionHistorical> deleteCompletedByTaskId(long taskId) {
        Criteria criteria = new Criteria("taskId", taskId).and("completed", true);

        return delete(criteria);
    }

    public DataResult<TaskExecutionHistorical> deleteSentAndCompletedHistoricals(List<Long> sendHistoricalsSyncCounters) {
        // The list's values are compared with the id column, not syncCounter, and only entries
        // that are also completed are deleted; for example, ids 4 and 7 where 7 is incomplete
        // removes only 4.
        Criteria criteria = new Criteria("id", "IN", sendHistoricalsSyncCounters).and("completed", true);

        return delete(criteria);
    }

}
