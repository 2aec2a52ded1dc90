/*
 * Keeps execution-time records per task in the TaskExceededExecutionTime table. Each record holds
 * a date-time string and a flag for whether the time has already been exceeded. Records are
 * matched by taskId and read by column name through CursorReader. They can also be moved to
 * another task id or counted per task.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.db.CursorReader;
import com.cyvavik.umovandroid.model.TaskExceededExecutionTime;

public class TaskExceededExecutionTimeDAO extends DAO<TaskExceededExecutionTime> {

    public TaskExceededExecutionTimeDAO(Context context) {
        super("TaskExceededExecutionTime", context);
    }

    @Override protected void setContentValuesToCreateOrUpdate(TaskExceededExecutionTime object, ContentValues contentValues) {
        contentValues.put("taskId", object.getTaskId());
        contentValues.put("dateAndTime", object.getDateAndTime());
        // The boolean is stored as 1 or 0, and readFromCursor turns it back into true only for 1.
        contentValues.put("timeAlreadyExceeded", object.isTimeAlreadyExceeded());
    }

    @Override protected Criteria getDefaultCriteriaToCompare(TaskExceededExecutionTime object) {
        return new Criteria("taskId", object.getTaskId());
    }

    @Override protected TaskExceededExecutionTime readFromCursor(Cursor cursor) {
        CursorReader reader = new CursorReader(cursor);
        TaskExceededExecutionTime result = new TaskExceededExecutionTime();
        result.setTaskId(reader.getLong("taskId"));
        result.setDateAndTime(reader.getString("dateAndTime"));
        result.setTimeAlreadyExceeded(reader.getInt("timeAlreadyExceeded") == 1);
        return result;
    }

    /**
     * Reassigns every record of oldTaskId to newTaskId; the result of update is not returned.
     */
    public void changeTaskId(long oldTaskId, long newTaskId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("taskId", newTaskId);
        update(contentValues, new Criteria("taskId", oldTaskId));
    }

    public long getRecordsCountForTaskId(long taskId) {
        return getRecordsCount(new Criteria("taskId", taskId));
    }

}
