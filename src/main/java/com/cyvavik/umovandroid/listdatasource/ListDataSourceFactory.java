/*
 * Builds the list data source for a list field from its data-source expression. The string is
 * parsed into an operand descriptor, and its type code picks one ListDataSource subclass. The
 * descriptor's arguments and the list field id are then handed to that instance. The feature
 * toggle and custom field service are set up once in the constructor and reused on every call.
 */
package com.cyvavik.umovandroid.listdatasource;

import android.content.Context;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.lib.expressions.operand.OperandDescriptor;
import com.cyvavik.umovandroid.lib.expressions.operand.OperandParser;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.service.CustomFieldService;
import com.cyvavik.umovandroid.service.FeatureToggleService;

public class ListDataSourceFactory {
	
	private TaskExecutionManager taskExecutionManager;
	private final Context context;

	private FeatureToggle featureToggle;
	private CustomFieldService customFieldService;

	public ListDataSourceFactory(Context context, TaskExecutionManager taskExecutionManager) {
		this.context = context;
		this.taskExecutionManager = taskExecutionManager;

		// The toggle is read only here, so a factory keeps the value it saw at construction; a new
		// factory is needed to see a changed toggle.
		this.featureToggle = new FeatureToggleService(this.context).getFeatureToggle();
		this.customFieldService = new CustomFieldService(this.context);
	}

	/**
	 * Empty and unrecognised type codes both fall back to ConstantListDataSource, so
	 * listDataSource is never null when args are set below.
	 */
	public ListDataSource createDataSource(String dataSource, long listFieldId) {
		OperandParser parser = new OperandParser(UMovApplication.getInstance(), null);
		OperandDescriptor operandDescriptor = parser.parseOperandDescriptor(dataSource);

		ListDataSource listDataSource = null;

		if (operandDescriptor.getType().equals("")) {
			// Static list
			listDataSource = new ConstantListDataSource();
		}
		else if (operandDescriptor.getType().equals("I")) {
			// Item Custom Field
			if (featureToggle.isEnableReceiveCustomFieldItemAsJson()) {
				listDataSource = new ItemListDataSourceFromJson(this.context, taskExecutionManager);
			} else {
				// Reached only with the JSON toggle off. The first argument must be a numeric
				// custom field id, otherwise get(0) or parseLong throws. For example, an id owned
				// by the TASK_ITEM entity type fails the ITEM check and yields
				// TaskItemListDataSource, while an id owned by neither falls through to
				// LocationItemListDataSource.
				long customFieldId = Long.parseLong(operandDescriptor.getArgs().get(0).toString());

				if (isCustomFieldFromItem(customFieldId)) {
					listDataSource = new ItemListDataSource(this.context, taskExecutionManager);
				} else if (isCustomFieldFromTaskItem(customFieldId)) {
					listDataSource = new TaskItemListDataSource(this.context, taskExecutionManager);
				} else {
					listDataSource = new LocationItemListDataSource(this.context, taskExecutionManager);
				}
			}
		}
		else if (operandDescriptor.getType().equals("T")) {
			// Task Custom Field
			listDataSource = new TaskListDataSource(this.context, taskExecutionManager);
		}
		else if (operandDescriptor.getType().equals("L")) {
			// Location Custom Field
			listDataSource = new LocationListDataSource(this.context, taskExecutionManager);
		}
		else if (operandDescriptor.getType().equals("P")) {
			// Person
			listDataSource = new PersonListDataSource(this.context);
		}
		else if (operandDescriptor.getType().equals("C")) {
			// Custom Entity
			listDataSource = new CustomEntityListDataSource(this.context, taskExecutionManager);
		}
		else if (operandDescriptor.getType().equals("E")) {
			// Entity Custom Field
			listDataSource = new EntityCustomFieldListDataSource(this.context, taskExecutionManager);
		}
		else if (operandDescriptor.getType().equals("O")) {
			// Connector
			listDataSource = new ConnectorListDataSource(this.context, taskExecutionManager);
		}
		else {
			// Constant values
			listDataSource = new ConstantListDataSource();
		}

		// Every branch gets its args and list field id set here, after construction, in the same
		// way.
		listDataSource.setArgs(operandDescriptor.getArgs());
		listDataSource.setListFieldId(listFieldId);

		return listDataSource;
	}

	/**
	 * Both helpers ask CustomFieldService which entity type owns the field; the item check runs
	 * before the task-item check.
	 */
	private boolean isCustomFieldFromItem(long customFieldId) {
		return this.customFieldService.isCustomFieldFromEntityType(customFieldId, CustomFieldEntityType.ITEM);
	}

	private boolean isCustomFieldFromTaskItem(long customFieldId) {
		return this.customFieldService.isCustomFieldFromEntityType(customFieldId, CustomFieldEntityType.TASK_ITEM);
	}
}
