/*
 * Stores links between tasks and items in the TASKITEM table. Each row is an id plus a task id and
 * an item id. The class also checks whether a task has any items and looks up the id of a given
 * link.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.TaskItem;

public class TaskItemDAO extends DAO<TaskItem> {

	public TaskItemDAO(Context context) {
		super("TASKITEM", context);
	}

	@Override protected TaskItem readFromCursor(Cursor cursor) {
		TaskItem taskItem = new TaskItem();

		taskItem.setId(cursor.getLong(cursor.getColumnIndex("id")));
		taskItem.setTaskId(cursor.getLong(cursor.getColumnIndex("taskId")));
		taskItem.setItemId(cursor.getLong(cursor.getColumnIndex("itemId")));

		return taskItem;
	}

	@Override protected void setContentValuesToCreateOrUpdate(TaskItem taskItem, ContentValues values) {
		// Unlike the history and GPS state DAOs, id is always written, so an id of 0 is stored as
		// given.
		values.put("id", taskItem.getId());
		values.put("taskId", taskItem.getTaskId());
		values.put("itemId", taskItem.getItemId());
	}

	@Override protected Criteria getDefaultCriteriaToCompare(TaskItem object) {
		return new Criteria("id", object.getId());
	}
	
	public boolean hasItemsOnTask(long taskId){
		return getRecordsCountBySQL("select count(1) from TaskItem where taskId = " + taskId) > 0;
	}

   public long getIdByTaskAndItem(long taskId, long itemId) {
      Criteria criteria = new Criteria("taskId", taskId).and("itemId", itemId);

      TaskItem taskItem = retrieve(criteria).getFirstElementFromQueryResult();
      // Returns 0 when no row matches the task and item pair; if several rows match, the id of the
      // first in the query result is used.
      return (taskItem == null) ? 0L : taskItem.getId();
   }
}
