/*
 * Reports the ids of stored activity tasks as one single-field HistoricalRecord per task. When
 * there are no tasks it sends a single record holding "0", so at least one record is always passed
 * to addRecord.
 */
package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.service.ActivityTaskService;

import java.util.List;

public class PDAActivitiesTaskSync extends EntityHistoricalDataGenerator {

	/** Objeto de acesso a dados para atividades dos pda */
	private ActivityTaskService activityTaskService;

	public PDAActivitiesTaskSync(StringBuilder entityData, Context context) {
		super("ATIVIDADESDOPDA", entityData);

		this.activityTaskService = new ActivityTaskService(context);
	}

	@Override
	public void generateRecordsData() {
		List<ActivityTask> activitiesTask = this.activityTaskService.retrieveAll().getQueryResult();
		
		if (activitiesTask.size() == 0) {
			HistoricalRecord historicalRecord = new HistoricalRecord();
			historicalRecord.addField("0");
			addRecord(historicalRecord);
		} else {
			for (ActivityTask activityTask : activitiesTask) {
				HistoricalRecord historicalRecord = new HistoricalRecord();
				// Each record renders as the id followed by the '^' terminator, for example 7^;
				// with no tasks, the one record renders as 0^.
				historicalRecord.addField(activityTask.getId());
				addRecord(historicalRecord);
			}
		}
		
	}

}
