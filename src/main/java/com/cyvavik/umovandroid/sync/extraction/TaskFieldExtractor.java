/*
 * Replaces all stored task fields with the ones sent during sync. onExtractBegin deletes every
 * row, then each record creates a new TaskField from its field id, default value and editable
 * flag.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.TaskField;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.TaskFieldService;

public class TaskFieldExtractor extends EntityExtractor{
	private TaskFieldService taskFieldService;
	
	public TaskFieldExtractor(Context context) {		
		taskFieldService = new TaskFieldService(context);		
	}	
	
	@Override
	public CrudService getService() {
		return taskFieldService;
	}	
	
	@Override
	public void onExtractBegin(){
		// An extraction with no records therefore leaves no task fields stored.
		taskFieldService.deleteAll();		
	}
	
	@Override
	public void extractRecord(RecordData record) {	
		TaskField taskField = new TaskField();
		taskField.setFieldId(record.getNextInt());
		taskField.setDefaultValue(record.getNextString());
		taskField.setEditable(record.getNextBooleanAs1Or0());
		
		taskFieldService.create(taskField);
		
	}

}
