package com.cyvavik.umovandroid.listdatasource;

import android.content.Context;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;

/**
 * List of a task custom field: values stored for the current task.
 */
public class TaskListDataSource extends DefaultEntitiesListDataSource {

	public TaskListDataSource(Context context, TaskExecutionManager taskExecutionManager) {
		super(context, taskExecutionManager);
	}

	@Override
	protected long getRecordId() {
		return getTaskExecutionManager().getCurrentTask().getId();
	}

}
