/*
 * Persists check-in and check-out tracking data for a task in the CHECKINCHECKOUTDATA table: the
 * last latitude and longitude, a distance, and a start date and time. The taskId is both a stored
 * column and the only value that getDefaultCriteriaToCompare matches on, so records are keyed per
 * task and there is no separate id column.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.CheckInCheckOutData;

public class CheckInCheckOutDataDAO extends DAO<CheckInCheckOutData> {

	public CheckInCheckOutDataDAO(Context context) {
		super("CHECKINCHECKOUTDATA", context);
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(CheckInCheckOutData checkInCheckOutData, ContentValues contentValues) {
		contentValues.put("taskId", checkInCheckOutData.getTaskId());
		// Coordinates and distance are put as doubles and read back with getDouble, unlike the
		// string coordinates kept for agents.
		contentValues.put("lastLatitude", checkInCheckOutData.getLastLatitude());
		contentValues.put("lastLongitude", checkInCheckOutData.getLastLongitude());
		contentValues.put("distance", checkInCheckOutData.getDistance());
		// The start date and the start time are stored as two separate strings and are read back
		// separately.
		contentValues.put("startDate", checkInCheckOutData.getStartDate());
		contentValues.put("startTime", checkInCheckOutData.getStartTime());
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(CheckInCheckOutData checkInCheckOutData) {
		// A record is located by its taskId alone.
		return new Criteria("taskId", checkInCheckOutData.getTaskId());
	}

	@Override
	protected CheckInCheckOutData readFromCursor(Cursor cursor) {
		CheckInCheckOutData checkInCheckOutData = new CheckInCheckOutData();
		checkInCheckOutData.setTaskId(cursor.getLong(cursor.getColumnIndex("taskId")));
		checkInCheckOutData.setLastLatitude(cursor.getDouble(cursor.getColumnIndex("lastLatitude")));
		checkInCheckOutData.setLastLongitude(cursor.getDouble(cursor.getColumnIndex("lastLongitude")));
		checkInCheckOutData.setDistance(cursor.getDouble(cursor.getColumnIndex("distance")));	
		checkInCheckOutData.setStartDate(cursor.getString(cursor.getColumnIndex("startDate")));
		checkInCheckOutData.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
		
		return checkInCheckOutData;
	}

}
