package com.cyvavik.umovandroid.listdatasource;

import android.content.Context;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;

/**
 * List of an item custom field: values stored for the current item.
 */
public class ItemListDataSource extends DefaultEntitiesListDataSource {

	public ItemListDataSource(Context context, TaskExecutionManager taskExecutionManager) {
		super(context, taskExecutionManager);
	}

	@Override
	protected long getRecordId() {
		return getTaskExecutionManager().getCurrentItem().getId();
	}

}
