/*
 * Records a task's position relative to the user in the TaskGPSState table. This covers whether
 * the user is inside the execution radius, the last computed distance, flags for just entering or
 * leaving the radius, having been inside at least once, and an alert dismissed since entering,
 * plus an ordination and a timestamp. Rows are matched by id, read by column name through
 * CursorReader, and listed per task.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.db.CursorReader;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.TaskGPSState;

public class TaskGPSStateDAO extends DAO<TaskGPSState> {

	public TaskGPSStateDAO(Context context) {
		super("TaskGPSState", context);
	}

	@Override protected void setContentValuesToCreateOrUpdate(TaskGPSState object, ContentValues contentValues) {
		// An id of 0 means the row is not yet stored, so the id column is not written; rows that
		// are already stored carry their id.
		if (object.getId() != 0)
			contentValues.put("id", object.getId());

		contentValues.put("taskId", object.getTaskId());
		contentValues.put("ordination", object.getOrdination());
		contentValues.put("insideExecutionRadius", object.isInsideExecutionRadius());
		contentValues.put("lastCalculatedDistanceToUser", object.getLastCalculatedDistanceToUser());
		contentValues.put("enteredRadiusNow", object.hasEnteredRadiusNow());
		contentValues.put("leftRadiusNow", object.hasLeftRadiusNow());
		contentValues.put("insideExecutionRadiusAtLeastOnce", object.wasInsideExecutionRadiusAtLeastOnce());
		contentValues.put("alertShownAndDismissedSinceEnteredRadius", object.wasAlertShownAndDismissedSinceEnteredRadius());
		contentValues.put("dateAndTime", object.getDateAndTime());
	}

	@Override protected Criteria getDefaultCriteriaToCompare(TaskGPSState object) {
		return new Criteria("id", object.getId());
	}

	@Override protected String[] getOrderByCollumnNames() {
		// The ordering column is ordination, not id or dateAndTime.
		return new String[] { "ordination" };
	}

	@Override protected TaskGPSState readFromCursor(Cursor cursor) {
		CursorReader reader = new CursorReader(cursor);
		TaskGPSState result = new TaskGPSState();

		result.setId(reader.getLong("id"));
		result.setTaskId(reader.getLong("taskId"));
		result.setOrdination(reader.getInt("ordination"));
		// Each of the five flags becomes true only for a stored 1.
		result.setInsideExecutionRadius(reader.getInt("insideExecutionRadius") == 1);
		result.setLastCalculatedDistanceToUser(reader.getDouble("lastCalculatedDistanceToUser"));
		result.setEnteredRadiusNow(reader.getInt("enteredRadiusNow") == 1);
		result.setLeftRadiusNow(reader.getInt("leftRadiusNow") == 1);
		result.setInsideExecutionRadiusAtLeastOnce(reader.getInt("insideExecutionRadiusAtLeastOnce") == 1);
		result.setAlertShownAndDismissedSinceEnteredRadius(reader.getInt("alertShownAndDismissedSinceEnteredRadius") == 1);
		result.setDateAndTime(reader.getString("dateAndTime"));

		return result;
	}

	public DataResult<TaskGPSState> retrieveByTaskId(long taskId) {
		// Returns all stored states of the task, not only the latest.
		Criteria criteria = new Criteria("taskId", taskId);
		return retrieve(criteria);
	}
}
