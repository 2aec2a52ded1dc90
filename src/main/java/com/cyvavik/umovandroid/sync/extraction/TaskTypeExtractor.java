/*
 * Keeps task types in step with incoming records. Each record is decoded first, then its trailing
 * delete flag decides whether its central id is queued for deletion or the type is written. The
 * write is an update or a create depending on the id snapshot taken in onExtractBegin.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.TaskType;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.TaskTypeService;

import java.util.HashSet;

public class TaskTypeExtractor extends EntityExtractor {

	private TaskTypeService taskTypeService;
	private HashSet<Long> ids;

	public TaskTypeExtractor(final Context context) {
		this.taskTypeService = new TaskTypeService(context);
	}
	
	@Override
	public CrudService getService() {
		return this.taskTypeService;
	}
	
	@Override
	public void onExtractBegin() {
		ids = taskTypeService.retrieveAllIds();
	}
	
	@Override
	public void extractRecord(RecordData recordData) {
		TaskType taskType = new TaskType();
		extractFields(taskType, recordData);
		
		// Here the delete flag comes after the id and description, while in the task item layout
		// it comes first.
		boolean toBeDeleted = recordData.getNextBooleanAs1Or0();
		
		if (toBeDeleted) {
			addIdToBeDeleted(taskType.getCentralId());
		} else {
			createOrUpdate(taskType);
		}
	}

	private void extractFields(TaskType taskType, RecordData recordData) {
		taskType.setCentralId(recordData.getNextLong());
		taskType.setDescription(recordData.getNextString());
	}

	/**
	 * The snapshot is not refreshed after create, so if two records in one pass share a new
	 * central id, both reach create.
	 */
	private void createOrUpdate(TaskType taskType) {
		if (ids.contains(taskType.getCentralId())) {
			taskTypeService.update(taskType);
		} else {
			taskTypeService.create(taskType);
		}
	}
}
