/*
 * Stores links between an activity task and one of its ancestor activity tasks in the
 * ANCESTORACTIVITYTASK table, each link with a type kept as a numeric identifier. A row has no id
 * of its own: the pair of task ids identifies it for the base class's default comparison and also
 * sets the sort order. Two helpers build criteria for common cases, one selecting a task's links
 * of a given type and the other deleting all links of a task.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.AncestorActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.type.AncestorActivityTaskType;

public class AncestorActivityTaskDAO extends DAO<AncestorActivityTask>{

	public AncestorActivityTaskDAO(Context context) {
		super("ANCESTORACTIVITYTASK", context);
	}

	@Override
	protected AncestorActivityTask readFromCursor(Cursor cursor) {
		AncestorActivityTask ancestorActivityTask = new AncestorActivityTask();
		ancestorActivityTask.setActivityTaskId(cursor.getLong(cursor.getColumnIndex("activityTaskId")));
		ancestorActivityTask.setAncestorActivityTaskId(cursor.getLong(cursor.getColumnIndex("ancestorActivityTaskId")));
		// type is decoded from its stored identifier, the reverse of getIdentifier in
		// setContentValuesToCreateOrUpdate.
		ancestorActivityTask.setType(AncestorActivityTaskType.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("type"))));
		return ancestorActivityTask;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(AncestorActivityTask ancestorActivityTask, ContentValues values) {
		values.put("activityTaskId", ancestorActivityTask.getActivityTaskId());
		values.put("ancestorActivityTaskId", ancestorActivityTask.getAncestorActivityTaskId());
		// getType() must not be null, because getIdentifier() is called on it.
		values.put("type", ancestorActivityTask.getType().getIdentifier());
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(AncestorActivityTask ancestorActivityTask) {
		// Both ids together identify a link, so one task can have several ancestors, each in its
		// own row. For example, task 5 with ancestors 2 and 3 gives two rows, (5, 2) and (5, 3).
		return new Criteria("activityTaskId", ancestorActivityTask.getActivityTaskId()).and("ancestorActivityTaskId", ancestorActivityTask.getAncestorActivityTaskId());
	}
	
	@Override
	protected String[] getOrderByCollumnNames() {
		// Results are sorted by activityTaskId first and then by ancestorActivityTaskId within
		// each task.
		return new String[] {"activityTaskId", "ancestorActivityTaskId"};
	}

	public DataResult<AncestorActivityTask> retrieveByActivityTaskIdAndType(long activityTaskId, AncestorActivityTaskType type) {
		// The type is compared through its identifier because the type column holds that number,
		// not the type object.
		Criteria criteria = new Criteria("activityTaskId", activityTaskId).and("type",  type.getIdentifier());
		return retrieve(criteria);
	}

	public DataResult<AncestorActivityTask> deleteByActivityTaskId(long activityTaskId) {
		// Removes every link of the task, whatever its ancestor or type.
		Criteria criteria = new Criteria("activityTaskId", activityTaskId);
		return delete(criteria);
	}

}
