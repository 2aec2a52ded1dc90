/*
 * Serializes every stored location-data historical into one 55-field pipe-separated
 * HistoricalRecord, adds each through addRecord, and keeps the ids of the rows it serialized so
 * the caller can delete them after sending. Once all rows are built, it also asks the service to
 * delete new-location historicals, so that deletion happens during generation, before the caller
 * sends anything. generateRecordsData does all the work;
 * getLocationDataHistoricalsIdsToBeDeletedAfterSent only exposes the id list.
 */
package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.model.LocationDataHistorical;
import com.cyvavik.umovandroid.service.LocationDataHistoricalService;

import java.util.ArrayList;
import java.util.List;

public class LocationDataHistoricalSync extends EntityHistoricalDataGenerator {

	private LocationDataHistoricalService locationDataHistoricalService;
	/**
	 * Filled only by generateRecordsData and never cleared, so a second call on the same instance
	 * repeats every id.
	 */
	private List<Long> locationDataHistoricalIdsToBeDeleted;

	public LocationDataHistoricalSync(StringBuilder entityData, Context context) {
		super("DADOSLOCALATENDIMENTO", entityData);
		this.locationDataHistoricalService = new LocationDataHistoricalService(context);
		this.locationDataHistoricalIdsToBeDeleted = new ArrayList<Long>();
	}

	@Override
	public void generateRecordsData() {

		// An empty result adds no records and leaves the id list empty, but
		// deleteNewLocationHistoricals below still runs.
		List<LocationDataHistorical> locationDataHistoricals = this.locationDataHistoricalService.retrieveAll().getQueryResult();
		for (LocationDataHistorical locationDataHistorical : locationDataHistoricals) {
			// Each row gets a fresh record. The field order below is the wire order, since
			// HistoricalRecord joins fields with '|' in insertion order and ends with '^'.
			HistoricalRecord historicalRecord = new HistoricalRecord();
			
			// Field 1 is the create-task flag, sent as 1 or 0 through addField(int).
			historicalRecord.addField(locationDataHistorical.getCreateTaskToNewLocation() ? 1 : 0);
			// Field 2 is the central id, added without escaping. getLocation() is called for every
			// field, so a row without a location throws NullPointerException here, before any of
			// its fields reach addRecord.
			historicalRecord.addField(locationDataHistorical.getLocation().getCentralId());
			// Fields 3 to 42 are text and go through the escaping adder, so every location getter
			// used with it returns String. A value such as "Rua A=B" becomes "Rua A\=B", and a
			// null getter result renders as an empty field.
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getAlternativeId());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getDescription());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getCorporateName());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getStreetType());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getStreet());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getStreetNumber());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getStreetComplement());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getZipCode());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getDdiCellphone());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getDddCellphone());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getNumberCellphone());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getDdiPhone());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getDddPhone());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getNumberPhone());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getEmail());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getNeighborhood());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getCity());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getState());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getCountry());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getObservation());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getNumber1());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getNumber2());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getNumber3());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getNumber4());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getNumber5());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getCustomField1());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getCustomField2());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getCustomField3());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getCustomField4());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getCustomField5());
			// Dates and values are passed as their String form, changed only by escaping; no
			// formatting is applied here.
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getDate1());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getDate2());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getDate3());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getDate4());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getDate5());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getValue1());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getValue2());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getValue3());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getValue4());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getValue5());
			
			// Fields 43 to 46 also go through the escaping adder.
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getLevel6Id());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getLocationTypeId());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getClassificationId());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getDimension3Id());
			
			// These are fields 47 and 48; custom fields 6 to 10 follow as fields 49 to 53.
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getLevelAId());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getLevelXId());
			
			//campos customizaveis 6 a 10
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getCustomField6());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getCustomField7());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getCustomField8());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getCustomField9());
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getLocation().getCustomField10());
			
			// Field 54 is the custom-fields JSON. It goes through the same escaping with backslash
			// doubling, so each '"' becomes %%22 and each '\' becomes '\\'; the JSON variant of
			// the adder, which leaves backslashes as they are, is not used.
			historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getCustomFieldsJson());
			
			// Field 55, the last one, is the sync counter, added unescaped.
			historicalRecord.addField(locationDataHistorical.getSyncCounter());
			
			// The record is added before its id is queued, so an exception while building a row
			// leaves neither its record nor its id behind.
			addRecord(historicalRecord);
			
			locationDataHistoricalIdsToBeDeleted.add(locationDataHistorical.getId());
			
		}
		// Runs once per call after the loop, even when no rows were retrieved. It takes no
		// arguments, so what it removes is decided by the service, independently of the ids
		// collected above.
		this.locationDataHistoricalService.deleteNewLocationHistoricals();
		
		
	}

		
	/**
	 * Returns the live list, not a copy, so changes made by the caller are seen by this object.
	 */
	public List<Long> getLocationDataHistoricalsIdsToBeDeletedAfterSent(){
		return this.locationDataHistoricalIdsToBeDeleted;
	}
	

	
}
