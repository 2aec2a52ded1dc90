/*
 * Sends the pending location query for a new task, if the service has one, as a single three-field
 * HistoricalRecord; when there is none, nothing is added.
 */
package com.cyvavik.umovandroid.sync.historical;

import com.cyvavik.umovandroid.model.LocationQueryForNewTask;
import com.cyvavik.umovandroid.service.LocationQueryForNewTaskService;

public class LocationQueryForNewTaskSync extends EntityHistoricalDataGenerator{

	
	private LocationQueryForNewTaskService locationQueryForNewTaskService;
	
	public LocationQueryForNewTaskSync(StringBuilder entityData) {
		super("CONSULTALOCALNOVATAREFA", entityData);
		// The service is built without a Context, unlike the other services in this package.
		this.locationQueryForNewTaskService = new LocationQueryForNewTaskService();
	}

	@Override
	public void generateRecordsData() {
		
		LocationQueryForNewTask locationQueryForNewTask = this.locationQueryForNewTaskService.retrieveLocationQueryForNewTask();
		if (locationQueryForNewTask != null) {
			HistoricalRecord historicalRecord = new HistoricalRecord();

			// Fields 1 and 2 both carry the escaped local description. Field 3 is the search mode
			// code, and a null search mode throws NullPointerException.
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationQueryForNewTask.getLocalDescription());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationQueryForNewTask.getLocalDescription());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationQueryForNewTask.getSearchMode().getCode());
		    

			addRecord(historicalRecord);
		}
		
	}

	
	
}
