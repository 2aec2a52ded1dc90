/*
 * Turns every stored info-historical row into one pipe-separated HistoricalRecord, hands each
 * record to the parent's addRecord, and remembers each row's id so the caller can delete those
 * rows once the data has been sent. generateRecordsData drives the loop,
 * addInfoHistoricalToRecords builds one record per row, and
 * getInfoHistoricalsIdsToBeDeletedAfterSent exposes the collected ids.
 */
package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.model.InfoHistorical;
import com.cyvavik.umovandroid.service.InfoHistoricalService;

import java.util.ArrayList;
import java.util.List;

public class InfoHistoricalSync extends EntityHistoricalDataGenerator{
	
	private InfoHistoricalService infoHistoricalService;
	/**
	 * Created once in the constructor and never cleared, so calling generateRecordsData twice on
	 * the same instance lists every id twice.
	 */
	private List<Long> infoHistoricalIdsToBeDeleted;
	
	public InfoHistoricalSync(StringBuilder entityData, Context context) {
		super("INFOHISTORICAL", entityData);
		this.infoHistoricalService = new InfoHistoricalService(context);
		this.infoHistoricalIdsToBeDeleted = new ArrayList<Long>();
	}

	@Override
	public void generateRecordsData() {
		
		// An empty result adds no record and leaves the id list empty.
		List<InfoHistorical> infosHistoricals = this.infoHistoricalService.retrieveAll().getQueryResult();
		for (InfoHistorical infoHistorical : infosHistoricals) {
			addInfoHistoricalToRecords(infoHistorical);
			//to be deleted after sent
			infoHistoricalIdsToBeDeleted.add(infoHistorical.getId());
		}
		
	}

	/**
	 * Fields are positional: HistoricalRecord joins them with '|' in the order they are added and
	 * ends the line with '^', so inserting or moving a call shifts every later field. Text fields
	 * go through the escaping adder, so "a|b" is stored as "a\|b" and "50%" as "50%%25"; a null
	 * text stays null and renders as an empty field.
	 */
	public void addInfoHistoricalToRecords(InfoHistorical infoHistorical){
		
		HistoricalRecord historicalRecord = new HistoricalRecord();
		historicalRecord.addField(infoHistorical.getId());
		historicalRecord.addField(infoHistorical.getActivityHistoricalId());
		historicalRecord.addField(infoHistorical.getMoment());
		historicalRecord.addField(infoHistorical.getDateAndTime());
		historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(infoHistorical.getPlatformAPILevel());
		historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(infoHistorical.getImsi());
		historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(infoHistorical.getImei());
		historicalRecord.addField(infoHistorical.getBatteryLevel());
		historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(infoHistorical.getDeviceSerialNumber());
		historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(infoHistorical.getDeviceManufacturer());
		historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(infoHistorical.getDeviceModel());
		historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(infoHistorical.getPhoneNumber());
		historicalRecord.addField(infoHistorical.getSignalLevel());
		historicalRecord.addField(infoHistorical.getSyncCounter());
		historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(infoHistorical.getPlatformVersion());
		historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(infoHistorical.getIccid());
		// Booleans travel as 1 or 0 through addField(int).
		historicalRecord.addField(infoHistorical.isGpsEnabled() ? 1 : 0);
		historicalRecord.addField(infoHistorical.isNetworkEnabled() ? 1 : 0);
		historicalRecord.addField(infoHistorical.getStatusGooglePlayServices());
		

		addRecord(historicalRecord);
	}
	
	public List<Long> getInfoHistoricalsIdsToBeDeletedAfterSent(){
		return this.infoHistoricalIdsToBeDeleted;
	}
	
}
