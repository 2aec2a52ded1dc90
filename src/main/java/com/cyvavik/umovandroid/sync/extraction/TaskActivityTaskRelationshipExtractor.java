/*
 * Stores task-to-activity-task relationships received during sync, creating a row for a pair not
 * seen before and updating the row for a pair already known. The constructor loads every stored
 * relationship into a list. Each extracted record is matched against that list by task id and
 * activity-task id. Newly created relationships are appended to the list, so a pair repeated
 * within the same extraction is treated as an update.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.TaskActivityTaskRelationship;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.TaskActivityTaskRelationshipService;

import java.util.List;

public class TaskActivityTaskRelationshipExtractor extends EntityExtractor{
	
	/**
	 * Lookup list for mustUpdateRegister; it starts as the stored relationships and grows as new
	 * ones are created.
	 */
	private List<TaskActivityTaskRelationship> taskActivityTaskRelationships;
	private TaskActivityTaskRelationshipService taskActivityTaskRelationshipService;
	
	public TaskActivityTaskRelationshipExtractor(Context context){
		taskActivityTaskRelationshipService = new TaskActivityTaskRelationshipService(context);
		taskActivityTaskRelationships = taskActivityTaskRelationshipService.retrieveAll().getQueryResult();		
	}
	
	@Override
	public CrudService getService() {		
		return taskActivityTaskRelationshipService;
	}

	@Override
	public void extractRecord(RecordData record) {
		
		TaskActivityTaskRelationship taskActivityTaskRelationship = new TaskActivityTaskRelationship();		
		taskActivityTaskRelationship.setTaskId(record.getNextLong());		
		taskActivityTaskRelationship.setActivityTaskId(record.getNextLong());
		taskActivityTaskRelationship.setExecuted(record.getNextBooleanAs1Or0());
		taskActivityTaskRelationship.setFinalized(record.getNextBooleanAs1Or0());
		taskActivityTaskRelationship.setMandatoryActivityTaskOnTaskRelationship(record.getNextBooleanAs1Or0());
		
		createOrUpdate(taskActivityTaskRelationship);
		
	}
	
	private void createOrUpdate(TaskActivityTaskRelationship taskActivityTaskRelationship){
	
		if (mustUpdateRegister(taskActivityTaskRelationship)){
			taskActivityTaskRelationshipService.update(taskActivityTaskRelationship);
		} else {
			// Added before create, so a later record with the same pair in this run takes the
			// update branch.
			taskActivityTaskRelationships.add(taskActivityTaskRelationship);
			taskActivityTaskRelationshipService.create(taskActivityTaskRelationship);
		}					
		
	}
	
	public boolean mustUpdateRegister(TaskActivityTaskRelationship taskActivityTaskRelationshipComparer) {
		// Linear scan over the whole list for every record; the first match on both ids decides.
		for(TaskActivityTaskRelationship taskActivityTaskRelationship : taskActivityTaskRelationships) {
			if(taskActivityTaskRelationshipComparer.getTaskId() == taskActivityTaskRelationship.getTaskId() && taskActivityTaskRelationshipComparer.getActivityTaskId() == taskActivityTaskRelationship.getActivityTaskId()) {
				return true;
			}
		}
		return false;
	}

}
