/*
 * Base class for retrievers of the custom field definitions that belong to one kind of entity.
 * Subclasses name the entity through getCustomFieldEntityType. getCustomFields fetches that
 * entity's custom fields from CustomFieldService and indexes them by central id. The constructor
 * reads the system parameters once, so getSystemParameters returns that snapshot. The context,
 * task manager and value service are exposed to subclasses through getters.
 */
package com.cyvavik.umovandroid.expressions;

import android.content.Context;

import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.CustomFieldService;
import com.cyvavik.umovandroid.service.CustomFieldValueService;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.util.Hashtable;
import java.util.List;

public abstract class DefaultEntitiesAttributeRetriever {

	private Context context;
	private TaskExecutionManager taskExecutionManager;
	private CustomFieldService customFieldService;
	private CustomFieldValueService customFieldValueService;
	private SystemParameters systemParameters;

	public DefaultEntitiesAttributeRetriever(Context context, TaskExecutionManager taskExecutionManager) {
		this.context = context;
		this.taskExecutionManager = taskExecutionManager;
		this.systemParameters = (new SystemParametersService(this.context)).getSystemParameters();
		this.customFieldService = new CustomFieldService(this.context);
		this.customFieldValueService = new CustomFieldValueService(this.context);
	}

	public Context getContext() {
		return context;
	}

	public TaskExecutionManager getTaskExecutionManager() {
		return taskExecutionManager;
	}

	public SystemParameters getSystemParameters() {
		return systemParameters;
	}

	public CustomFieldValueService getCustomFieldValueService() {
		return customFieldValueService;
	}

	/**
	 * Builds a new table on every call, keyed by central id as a string. For example, a field with
	 * central id 17 is stored under "17", and a later field with the same central id replaces the
	 * earlier one. An entity type with no case below, or a null query result, gives an empty
	 * table.
	 */
	public Hashtable getCustomFields() {
		Hashtable hashCustomsFields = new Hashtable();
		DataResult dr;
		List<CustomField> customFields;

		switch(this.getCustomFieldEntityType()) {
			case PERSON:
				dr = this.customFieldService.retrieveAgentCustomFields();
				break;
			case TASK:
				dr = this.customFieldService.retrieveTaskCustomFields();
				break;
			case LOCATION:
				dr = this.customFieldService.retrieveLocalCustomFields();
				break;
			case ITEM:
				dr = this.customFieldService.retrieveItemCustomFields();
				break;
			case TASK_ITEM:
				dr = this.customFieldService.retrieveTaskItemCustomFields();
				break;
			case LOCATION_ITEM:
				dr = this.customFieldService.retrieveLocationItemCustomFields();
				break;
			default:
				dr = null;
		}

		customFields = dr != null ? dr.getQueryResult() : null;

		if (customFields != null) {
			for (CustomField it : customFields)
				hashCustomsFields.put(String.valueOf(it.getCentralId()), it);
		}

		return hashCustomsFields;
	}

	public abstract CustomFieldEntityType getCustomFieldEntityType();

}
