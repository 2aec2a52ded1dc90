/*
 * Collects the location query results of a sync package into a new list on each extraction.
 */
package com.cyvavik.umovandroid.sync.extraction;

import com.cyvavik.umovandroid.model.LocationQueryResult;
import com.cyvavik.umovandroid.service.LocationQueryResultService;

import java.util.ArrayList;
import java.util.List;

/**
 * Entities 23 and 24, the locations found for a new task query (stat 20):
 * |location id|description|address|details. The list replaces the one LocationQueryResultService
 * holds.
 */
public class LocationQueryResultExtractor extends EntityExtractor {

	private List<LocationQueryResult> locationQueryResults;

	@Override
	public void onExtractBegin() {
		// The list is created and set on the service before any record is read. extractRecord then
		// only adds to this field.
		locationQueryResults = new ArrayList<LocationQueryResult>();
		new LocationQueryResultService().setLocationQueryResults(locationQueryResults);
	}

	@Override
	public void extractRecord(RecordData recordData) {
		LocationQueryResult locationQueryResult = new LocationQueryResult();
		locationQueryResult.setLocationId(recordData.getNextLong());
		locationQueryResult.setDescription(recordData.getNextString());
		locationQueryResult.setLocationAddress(recordData.getNextString());
		locationQueryResult.setLocationDetails(recordData.getNextString());
		// This needs onExtractBegin to have run first; otherwise the list is still null.
		locationQueryResults.add(locationQueryResult);
	}

}
