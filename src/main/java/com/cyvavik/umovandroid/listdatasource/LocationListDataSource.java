package com.cyvavik.umovandroid.listdatasource;

import android.content.Context;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;

/**
 * List of a location custom field: values stored for the current task's location.
 */
public class LocationListDataSource extends DefaultEntitiesListDataSource {

	public LocationListDataSource(Context context, TaskExecutionManager taskExecutionManager) {
		super(context, taskExecutionManager);
	}

	@Override
	protected long getRecordId() {
		return getTaskExecutionManager().getCurrentTask().getLocationId();
	}

}
