/*
 * Base for sources that list the stored values of one custom field for a single record. getData
 * finds the field by the central id given as the first argument. It then asks getRecordId, which
 * each subclass supplies, for the record, loads that record's values and copies them into a list
 * of identifiers and a list of display values.
 */
package com.cyvavik.umovandroid.listdatasource;

import android.content.Context;

import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.lib.vo.ListableObject;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityListContent;
import com.cyvavik.umovandroid.service.CustomFieldService;
import com.cyvavik.umovandroid.service.CustomFieldValueService;

import java.util.List;
import java.util.Vector;

public abstract class DefaultEntitiesListDataSource extends ListDataSource {

	private Context context; 
	private CustomFieldService customFieldService; 
	private CustomFieldValueService customFieldValueService; 
	private TaskExecutionManager taskExecutionManager; 
	
	public DefaultEntitiesListDataSource(Context context,TaskExecutionManager taskExecutionManager) {
		this.context = context; 
		this.taskExecutionManager = taskExecutionManager; 
		this.customFieldService = new CustomFieldService(this.context);
		this.customFieldValueService = new CustomFieldValueService(this.context);
	}

	public TaskExecutionManager getTaskExecutionManager() {
		return taskExecutionManager;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public long getCustomEntityId() {
		// These lists are not tied to a custom entity, so 0 is returned.
		return 0;
	}

	@Override
	public ActivityListContent getData() {
		// Long.valueOf parses the String argument, so a non-numeric id throws
		// NumberFormatException.
		CustomField customField = customFieldService.retrieveByCentralId(Long.valueOf(getCustomFieldId()));
		
		if (customField == null)
			return new ActivityListContent((ListableObject)null);
		
		long recordId = getRecordId();
		
		// The stored field's central id is used, not the parsed argument.
		List<CustomFieldValue> customFiedValues = customFieldValueService.retrieveByRecordIdAndCustomFieldId(recordId,customField.getCentralId()).getQueryResult(); 
		
		// Both vectors are filled in the same loop, so index i in each refers to the same value.
		// For values (A,"Alpha") and (B,"Beta"), the identifiers are [A, B] and the values are
		// ["Alpha", "Beta"].
		Vector<String> listIdentifiers = new Vector<String>(customFiedValues.size());
		Vector<String> listValues = new Vector<String>(customFiedValues.size());
		
		for (CustomFieldValue customFieldValue : customFiedValues) {
			listIdentifiers.add(customFieldValue.getInternalValue());
			listValues.add(customFieldValue.getExternalValue());
		}
		
		ListableObject listableObject = new ListableObject(); 
		listableObject.setListIdentifiers(listIdentifiers);
		listableObject.setListValues(listValues);   
		
		return new ActivityListContent(listableObject);  
	}

	protected String getCustomFieldId(){
		// Returned as the raw String; parsing is left to the caller.
		return (String)getArgs().elementAt(0); 
	}

	/**
	 * Subclasses supply the record whose values are listed.
	 */
	protected abstract long getRecordId();

}
