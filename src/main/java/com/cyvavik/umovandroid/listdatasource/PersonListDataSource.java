package com.cyvavik.umovandroid.listdatasource;

import android.content.Context;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.AgentService;

/**
 * List of a person custom field: values stored for the logged agent.
 */
public class PersonListDataSource extends DefaultEntitiesListDataSource {

	public PersonListDataSource(Context context) {
		super(context, TaskExecutionManager.getInstance());
	}

	@Override
	protected long getRecordId() {
		return new AgentService(getContext()).getCurrentAgent().getId();
	}

}
