/*
 * Creates task items from incoming records and skips ids that are already stored. onExtractBegin
 * takes a snapshot of every stored id, and extractRecord checks each record against it; records
 * flagged for deletion go to the inherited deletion list instead.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.TaskItem;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.TaskItemService;

import java.util.HashSet;

public class TaskItemExtractor extends EntityExtractor {

	private TaskItemService taskItemService;
	/**
	 * Filled by onExtractBegin, which must run before extractRecord; otherwise contains is called
	 * on null.
	 */
	private HashSet<Long> ids;

	public TaskItemExtractor(final Context context) {
		this.taskItemService = new TaskItemService(context);
	}
	
	@Override
	public CrudService getService() {
		return this.taskItemService;
	}

	@Override
	public void onExtractBegin() {
		ids = taskItemService.retrieveAllIds();
	}

	@Override
	public void extractRecord(RecordData recordData) {
		boolean toBeDeleted = recordData.getNextBooleanAs1Or0();
		final Long id = recordData.getNextLong();
		
		if (toBeDeleted) {
			addIdToBeDeleted(id);
		} else {
			createOrUpdate(recordData, id);
		}
	}
	
	/**
	 * When the id is already in the snapshot, nothing is written and the task and item id fields
	 * are left unread; only unknown ids are created.
	 */
	private void createOrUpdate(RecordData recordData, final Long id) {
		if(!ids.contains(id)) {
			TaskItem taskItem = new TaskItem();
			taskItem.setId(id.longValue());
			taskItem.setTaskId(recordData.getNextLong());
			taskItem.setItemId(recordData.getNextLong());
			
			taskItemService.create(taskItem);						
		}
	}
}
