/*
 * Turns completed task-execution historicals into records and writes them through the base
 * generator into the shared StringBuilder under the HISTORICOEXECUCAOTAREFA entity name. It also
 * keeps each exported row's id. Callers run generateRecordsData first and only then read the id
 * list, which is empty until that call.
 */
package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.model.TaskExecutionHistorical;
import com.cyvavik.umovandroid.service.TaskExecutionHistoricalService;

import java.util.ArrayList;
import java.util.List;

public class TaskExecutionHistoricalSync extends EntityHistoricalDataGenerator {

	private TaskExecutionHistoricalService service;
	private List<Long> historicalIdsToDelete;

	public TaskExecutionHistoricalSync(StringBuilder historicalData, Context context) {
		super("HISTORICOEXECUCAOTAREFA", historicalData);
		this.service = new TaskExecutionHistoricalService(context);
		this.historicalIdsToDelete = new ArrayList<Long>();
	}

	@Override
	public void generateRecordsData() {

		List<TaskExecutionHistorical> queryResult = this.service.retrieveCompletedHistoricals().getQueryResult();

		for (TaskExecutionHistorical historical : queryResult) {

			HistoricalRecord historicalRecord = new HistoricalRecord();
			historicalRecord.addField(historical.getTaskId());
			// A type of 0 is sent as I, and any other value, e.g. 1 or 2, is sent as F.
			historicalRecord.addField(historical.getHistoricalType() == 0 ? "I" : "F");
			historicalRecord.addField(historical.getDateAndTime());
			historicalRecord.addField(historical.getSyncCounter());
			addRecord(historicalRecord);

			// The list is never cleared, so a second generateRecordsData call appends the returned
			// ids again.
			historicalIdsToDelete.add(historical.getId());
		}
	}

	public List<Long> getTaskExecutionHistoricalsIdsToBeDeletedAfterSent() {
		return historicalIdsToDelete;
	}
}
