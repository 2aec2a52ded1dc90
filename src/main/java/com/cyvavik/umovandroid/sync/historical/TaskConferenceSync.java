/*
 * Sends each task id returned by the task conference service as its own single-field
 * HistoricalRecord; an empty result adds no records.
 */
package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.service.TaskConferenceService;

import java.util.List;

public class TaskConferenceSync extends EntityHistoricalDataGenerator {
	
	/** Objeto para servicos relacionados com a conferência de tarefas */
	private TaskConferenceService taskConferenceService;

	public TaskConferenceSync(StringBuilder entityData, Context context) {
		super("TAREFAS", entityData);
		this.taskConferenceService = new TaskConferenceService(context);
	}

	@Override
	public void generateRecordsData() {
		List<Long> idsTask = this.taskConferenceService.retrieveAll().getQueryResult();
		for (Long idTask : idsTask) {
			HistoricalRecord historicalRecord = new HistoricalRecord();
			// longValue() unboxes the id, so a null element throws NullPointerException; the id is
			// added through addField(long).
			historicalRecord.addField(idTask.longValue());
			addRecord(historicalRecord);
		}
	}
	
}
