/*
 * Persists DeletedTask entries, each a task id paired with a location id, in the DELETEDTASKS
 * table. Writes carry only these two columns, and reads return them sorted by taskId.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DeletedTask;

public class DeletedTaskDAO extends DAO<DeletedTask> {
    public DeletedTaskDAO(Context context) {
        super("DELETEDTASKS", context);
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(DeletedTask deletedTask, ContentValues values) {
        // No id column is written or read; the entry is known only by its task and location ids.
        values.put("taskId", deletedTask.getTaskId());
        values.put("locationId", deletedTask.getLocationId());
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(DeletedTask deletedTask) {
        return new Criteria("taskId");
    }

    @Override
    protected String[] getOrderByCollumnNames() {
        // Rows come back sorted by task id.
        return new String[] {"taskId"};
    }

    @Override
    protected DeletedTask readFromCursor(Cursor cursor) {

        DeletedTask deletedTask = new DeletedTask();

        deletedTask.setTaskId(cursor.getLong(cursor.getColumnIndex("taskId")));
        deletedTask.setLocationId(cursor.getLong(cursor.getColumnIndex("locationId")));

        return deletedTask;
    }
}
