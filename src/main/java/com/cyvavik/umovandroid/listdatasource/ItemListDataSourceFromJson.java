/*
 * Reads a list field's options from the current item held by the task execution manager instead of
 * from stored records. getData is fully overridden, so the parent's service lookup and record id
 * are not used here. The first argument is the key into the item's custom fields map.
 */
package com.cyvavik.umovandroid.listdatasource;

import android.content.Context;

import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.ListableObject;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityListContent;
import com.cyvavik.umovandroid.model.Item;

import java.util.Hashtable;

public class ItemListDataSourceFromJson extends DefaultEntitiesListDataSource {

	public ItemListDataSourceFromJson(Context context,TaskExecutionManager taskExecutionManager) {
		super(context,taskExecutionManager);
	}

	@Override
	public ActivityListContent getData() {
		// The current item must be set, or the next call fails on null.
		Item item = getTaskExecutionManager().getCurrentItem();
		// Used as a String key, not parsed, so it must match the map's keys exactly.
		String customFieldId = (String)getArgs().elementAt(0); 
		
		ListableObject listableObject = getDataFromCustomFields(item.getCustomFields(), customFieldId);
		
		return new ActivityListContent(listableObject);
	}
	
	private ListableObject getDataFromCustomFields(Hashtable customFields, String customFieldId) {
		// A null map, an empty map or a missing key all give content wrapping a null list.
		if (customFields == null || customFields.isEmpty())
			return null; 
		
		CustomField customField = (CustomField) customFields.get(customFieldId);
		
		if (customField == null)
			return null; 
		
		ListableObject listableObject = new ListableObject();
		// Identifiers and values come straight from the custom field, so they are expected to be
		// aligned by index.
		listableObject.setListIdentifiers(customField.getIdentifiers());
		listableObject.setListValues(customField.getValues());
		
		return listableObject;
	}

	@Override
	protected long getRecordId() {
		return 0; //não aplicável para este datasource
	}

}
