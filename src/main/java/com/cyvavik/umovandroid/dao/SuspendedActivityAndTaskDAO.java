/*
 * Stores, for each activity and task pair, the section, item group and item where work was left
 * incomplete, mapping SUSPENDEDACTIVITYANDTASK rows to SuspendedActivityAndTask objects. The pair
 * of activityId and taskId is the key used to find a stored row, and no separate id column is
 * written or read. retrieveActivitiesIdsByTask queries by task alone and collapses the rows into a
 * set of activity ids.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.SuspendedActivityAndTask;
import com.cyvavik.umovandroid.model.Task;

import java.util.HashSet;
import java.util.Set;

public class SuspendedActivityAndTaskDAO extends DAO<SuspendedActivityAndTask> {

	public SuspendedActivityAndTaskDAO(Context ctx) {
		super("SUSPENDEDACTIVITYANDTASK", ctx);
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(SuspendedActivityAndTask suspendedActivityAndTask, ContentValues values) {
		values.put("activityId", suspendedActivityAndTask.getActivityId());		
		values.put("taskId", suspendedActivityAndTask.getTaskId());
		values.put("incompletedSectionId", suspendedActivityAndTask.getIncompletedSectionId());
		values.put("incompletedItemGroupId", suspendedActivityAndTask.getIncompletedItemGroupId());
		values.put("incompletedItemId", suspendedActivityAndTask.getIncompletedItemId());		
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(SuspendedActivityAndTask model) {		
		// Both columns must match, so one task can hold a separate suspended record for each of
		// several activities.
		return new Criteria("activityId", model.getActivityId()).and("taskId", model.getTaskId());
	}

	@Override
	protected SuspendedActivityAndTask readFromCursor(Cursor cursor) {
		SuspendedActivityAndTask suspendedActivityAndTask = new SuspendedActivityAndTask();
		suspendedActivityAndTask.setActivityId(cursor.getLong(cursor.getColumnIndex("activityId")));
		suspendedActivityAndTask.setTaskId(cursor.getLong(cursor.getColumnIndex("taskId")));
		suspendedActivityAndTask.setIncompletedSectionId(cursor.getLong(cursor.getColumnIndex("incompletedSectionId")));
		suspendedActivityAndTask.setIncompletedItemGroupId(cursor.getLong(cursor.getColumnIndex("incompletedItemGroupId")));
		suspendedActivityAndTask.setIncompletedItemId(cursor.getLong(cursor.getColumnIndex("incompletedItemId")));
		return suspendedActivityAndTask;
	}
	
	/**
	 * Recupera todos os ids de atividades por uma tarefa.
	 * 
	 * @param task
	 * 				objeto tarefa.
	 * @return Set<Long>
	 * 				lista de ids atividades.
	 */
	public Set<Long> retrieveActivitiesIdsByTask(Task task){
		// A HashSet drops repeated activity ids and keeps no order. For example, rows for
		// activities 5, 7 and 5 under task 9 give {5, 7}.
		Set<Long> activitiesIds = new HashSet<Long>();
		
		// task must be non-null because its id is read here. Only the taskId column is filtered,
		// so rows for every activity of that task come back.
		Criteria criteria = new Criteria("taskId", task.getId());
		
		DataResult<SuspendedActivityAndTask> dataResult = this.retrieve(criteria);
		for(SuspendedActivityAndTask suspendedActivityAndTask : dataResult.getQueryResult()){
			activitiesIds.add(suspendedActivityAndTask.getActivityId());
		}
			
		return activitiesIds;
	}

}
