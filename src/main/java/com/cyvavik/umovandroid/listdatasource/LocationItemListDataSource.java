/*
 * List data source whose record id is the location-item id found for the current task's location
 * and the current item.
 */
package com.cyvavik.umovandroid.listdatasource;

import android.content.Context;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.LocationItemService;

public class LocationItemListDataSource extends DefaultEntitiesListDataSource {

	private LocationItemService locationItemService = new LocationItemService(getContext());
	
	public LocationItemListDataSource(Context context, TaskExecutionManager taskExecutionManager) {
		super(context, taskExecutionManager);
	}

	@Override
	protected long getRecordId() {
		// Needs a current task and a current item on the manager; both are dereferenced without
		// null checks.
		long locationId = getTaskExecutionManager().getCurrentTask().getLocationId();
		long itemId = getTaskExecutionManager().getCurrentItem().getId();
		return locationItemService.getIdByLocationAndItem(locationId, itemId);
	}

}
