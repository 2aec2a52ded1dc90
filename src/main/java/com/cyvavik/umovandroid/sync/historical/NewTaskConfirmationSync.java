/*
 * Sends the current new-task confirmation, if one exists, as a single nine-field HistoricalRecord.
 * Its start and end moments are each split into a date field and an hour field. getFormattedDate
 * and getFormattedHour both format the full date with DateFormatter and cut the result at position
 * 8.
 */
package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.NewTaskConfirmation;
import com.cyvavik.umovandroid.service.NewTaskConfirmationService;

import java.util.Date;

public class NewTaskConfirmationSync extends EntityHistoricalDataGenerator{

	private NewTaskConfirmationService newTaskConfirmationService;
	
	public NewTaskConfirmationSync(StringBuilder entityData, Context context) {
		super("CONFIRMACAONOVATAREFA", entityData);
		this.newTaskConfirmationService = new NewTaskConfirmationService(context);
	}

	@Override
	public void generateRecordsData() {
		NewTaskConfirmation newTaskConfirmation = this.newTaskConfirmationService.getNewTaskConfirmation();
		if (newTaskConfirmation != null) {
			HistoricalRecord historicalRecord = new HistoricalRecord();
			
			historicalRecord.addField(newTaskConfirmation.getLocationId());
			// The location id, activity list, observation and task type go in through plain
			// addField, which applies no protocol escaping.
			historicalRecord.addField(newTaskConfirmation.getActivitiesList());
			historicalRecord.addField(getFormattedDate(newTaskConfirmation.getStartDate()));
			historicalRecord.addField(getFormattedHour(newTaskConfirmation.getStartDate()));
			historicalRecord.addField(newTaskConfirmation.getSyncCounter());
			// A missing end date yields two empty fields, which keeps the field count at nine.
			historicalRecord.addField(newTaskConfirmation.getEndDate() != null ? getFormattedDate(newTaskConfirmation.getEndDate()) : "");
			historicalRecord.addField(newTaskConfirmation.getEndDate() != null ? getFormattedHour(newTaskConfirmation.getEndDate()) : "");
			historicalRecord.addField(newTaskConfirmation.getObservation());
			historicalRecord.addField(newTaskConfirmation.getTaskTypeId());

			addRecord(historicalRecord);
		}		
	}
	
	private String getFormattedDate(Date date) {
		String strDateAndHour = new DateFormatter().convertDateAndTimeToStringInternalFormat(date);
		
		// os 8 primeiros caracteres correspondem à data
		return strDateAndHour.substring(0, 8);
	}
	
	/**
	 * Everything from index 8 to the end is the hour part. A formatted string shorter than 8
	 * characters makes both helpers throw StringIndexOutOfBoundsException.
	 */
	private String getFormattedHour(Date date) {
		String strDateAndHour = new DateFormatter().convertDateAndTimeToStringInternalFormat(date);
		
		return strDateAndHour.substring(8);
	}
	
}
