/*
 * Collects task id changes from incoming records and applies them in one batch when extraction
 * ends. Each record gives a current id and a new id, which are kept in a list. At the end,
 * onExtractEnd hands the whole list, with the background flag set at construction, to the task
 * service.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.TaskIdChange;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.TaskService;

import java.util.ArrayList;
import java.util.List;

public class TaskIdChangeExtractor extends EntityExtractor {
	
	private List<TaskIdChange> taskIdsChange;
	private TaskService taskService;
	/**
	 * Only passed unchanged to changeIds at the end; it does not change how records are read.
	 */
	private boolean extractionStartedByOnlySendSyncInBackground;
	
	public TaskIdChangeExtractor(final Context context, boolean extractionStartedByOnlySendSyncInBackground) {
		taskIdsChange = new ArrayList<TaskIdChange>();
		taskService = new TaskService(context);
		this.extractionStartedByOnlySendSyncInBackground = extractionStartedByOnlySendSyncInBackground;
	}
	
	@Override
	public CrudService getService() {
		return this.taskService;
	}

	@Override
	public void extractRecord(RecordData recordData) {
		final TaskIdChange taskIdChange = new TaskIdChange();
		// The current id must be read before the new id, because each getNextLong call consumes
		// the next field of the record.
		taskIdChange.setCurrentId(recordData.getNextLong());
		taskIdChange.setNewId(recordData.getNextLong());
		
		taskIdsChange.add(taskIdChange);
	}
	
	@Override
	public void onExtractEnd() {
		this.taskService.changeIds(this.taskIdsChange, extractionStartedByOnlySendSyncInBackground);
	}
}
