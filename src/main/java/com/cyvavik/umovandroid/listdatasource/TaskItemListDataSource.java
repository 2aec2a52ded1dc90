/*
 * List data source whose record id is the task-item id found for the current task and the current
 * item.
 */
package com.cyvavik.umovandroid.listdatasource;

import android.content.Context;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.TaskItemService;

public class TaskItemListDataSource extends DefaultEntitiesListDataSource {

	/**
	 * This initializer runs after super(...) returns, so getContext() is called only once the
	 * superclass constructor has finished.
	 */
	private TaskItemService taskItemService = new TaskItemService(getContext());

	public TaskItemListDataSource(Context context, TaskExecutionManager taskExecutionManager) {
		super(context, taskExecutionManager);
	}

	@Override
	protected long getRecordId() {
		long taskId = getTaskExecutionManager().getCurrentTask().getId();
		long itemId = getTaskExecutionManager().getCurrentItem().getId();
		return taskItemService.getIdByTaskAndItem(taskId, itemId);
	}

}
