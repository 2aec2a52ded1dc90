/*
 * Maps InfoHistorical records to and from rows of the INFOHISTORICAL table for the generic DAO
 * base class. The base class gets the table name, the id-based match criteria, the id ordering,
 * and two converters from these overrides: readFromCursor builds a record from a cursor row, and
 * setContentValuesToCreateOrUpdate fills ContentValues for a write. Two delete helpers build
 * Criteria and pass them to the inherited delete.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.InfoHistorical;

import java.util.List;

public class InfoHistoricalDAO extends DAO<InfoHistorical>{

	public InfoHistoricalDAO(Context ctx) {
		// The table name given to the base class must match the table that holds the columns read
		// and written below.
		super("INFOHISTORICAL", ctx);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(InfoHistorical infoHistorical) {
		// Two records count as the same row when their id values are equal.
		return new Criteria("id", infoHistorical.getId());
	}	

	@Override
	protected String[] getOrderByCollumnNames() {
		// Rows come back sorted by id only.
		return new String[]{ "id" };
	}

	@Override
	protected InfoHistorical readFromCursor(Cursor cursor) {
		InfoHistorical infoHistorical = new InfoHistorical();
		
		// Each column named below must be in the cursor's projection, since getColumnIndex yields
		// -1 for a column it cannot find.
		infoHistorical.setId(cursor.getLong(cursor.getColumnIndex("id")));
		infoHistorical.setActivityHistoricalId(cursor.getLong(cursor.getColumnIndex("activityHistoricalId")));
		infoHistorical.setMoment(cursor.getInt(cursor.getColumnIndex("moment")));
		infoHistorical.setDateAndTime(cursor.getString(cursor.getColumnIndex("dateAndTime")));
		infoHistorical.setPlatformAPILevel(cursor.getString(cursor.getColumnIndex("platformAPILevel")));
		infoHistorical.setImsi(cursor.getString(cursor.getColumnIndex("imsi")));
		infoHistorical.setImei(cursor.getString(cursor.getColumnIndex("imei")));
		infoHistorical.setBatteryLevel(cursor.getString(cursor.getColumnIndex("batteryLevel")));
		infoHistorical.setDeviceSerialNumber(cursor.getString(cursor.getColumnIndex("deviceSerialNumber")));
		infoHistorical.setDeviceManufacturer(cursor.getString(cursor.getColumnIndex("deviceManufacturer")));
		infoHistorical.setDeviceModel(cursor.getString(cursor.getColumnIndex("deviceModel")));
		infoHistorical.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phoneNumber")));
		infoHistorical.setSignalLevel(cursor.getString(cursor.getColumnIndex("signalLevel")));
		infoHistorical.setSyncCounter(cursor.getLong(cursor.getColumnIndex("syncCounter")));
		infoHistorical.setPlatformVersion(cursor.getString(cursor.getColumnIndex("platformVersion")));
		infoHistorical.setIccid(cursor.getString(cursor.getColumnIndex("iccid")));
		// The flag is read as true only when the stored integer is exactly 1, so 0 or any other
		// value reads as false.
		infoHistorical.setGpsEnabled(cursor.getInt((cursor.getColumnIndex("gpsEnabled"))) == 1);
		infoHistorical.setNetworkEnabled(cursor.getInt((cursor.getColumnIndex("networkEnabled"))) == 1);
		infoHistorical.setStatusGooglePlayServices(cursor.getString(cursor.getColumnIndex("statusGooglePlayServices")));
		
		return infoHistorical;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(InfoHistorical infoHistorical, ContentValues values) {
		
		// An id of 0 is treated as unset and left out of the values, so the write carries no
		// explicit id; any nonzero id, such as 42, is written as is.
		if (infoHistorical.getId() != 0) {
			values.put("id", infoHistorical.getId());
		}
		
		values.put("activityHistoricalId", infoHistorical.getActivityHistoricalId());
		values.put("moment", infoHistorical.getMoment());
		values.put("dateAndTime", infoHistorical.getDateAndTime());
		values.put("platformAPILevel", infoHistorical.getPlatformAPILevel());
		values.put("imsi", infoHistorical.getImsi());
		values.put("imei", infoHistorical.getImei());
		values.put("batteryLevel", infoHistorical.getBatteryLevel());
		values.put("deviceSerialNumber", infoHistorical.getDeviceSerialNumber());
		values.put("deviceManufacturer", infoHistorical.getDeviceManufacturer());
		values.put("deviceModel", infoHistorical.getDeviceModel());
		values.put("phoneNumber", infoHistorical.getPhoneNumber());
		values.put("signalLevel", infoHistorical.getSignalLevel());
		values.put("syncCounter", infoHistorical.getSyncCounter());
		values.put("platformVersion", infoHistorical.getPlatformVersion());
		values.put("iccid", infoHistorical.getIccid());
		// These two Boolean flags are stored as integers, which readFromCursor reads back by
		// comparing with 1.
		values.put("gpsEnabled", infoHistorical.isGpsEnabled());
		values.put("networkEnabled", infoHistorical.isNetworkEnabled());
		values.put("statusGooglePlayServices", infoHistorical.getStatusGooglePlayServices());		
	}

	public DataResult<InfoHistorical> deleteByActivityHistoricalId(long activityHistoricalId) {
		// Removes every row linked to the given activity historical id in a single delete call.
		return this.delete(new Criteria("activityHistoricalId", activityHistoricalId));
	}
		
	public DataResult<InfoHistorical> deleteSentHistoricals(List<Long> infoHistoricalsIds){
		// Removes every row whose id appears in the list, using one IN criterion rather than one
		// delete per id.
		return this.delete(new Criteria("id", "IN", infoHistoricalsIds));
				
	}
}
