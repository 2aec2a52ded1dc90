/*
 * Persists LocationDataHistorical records in the LOCATIONDATAHISTORICAL table, where each row
 * holds a flattened copy of a Location's fields plus the record's own id, a
 * createTaskToNewLocation flag, a customFieldsJson text and a syncCounter. readFromCursor and
 * setContentValuesToCreateOrUpdate mirror each other over the same column names, so a column added
 * to one must be added to the other. Rows are found in two ways: by their local id, which is the
 * default match, or by the Location's centralId. The delete, count and update helpers use
 * centralId to act on every row stored for one location.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.LocationDataHistorical;

import java.util.List;

public class LocationDataHistoricalDAO extends DAO<LocationDataHistorical> {

	/**
	 * Binds this DAO to the LOCATIONDATAHISTORICAL table; every column name read or written below
	 * belongs to that table.
	 */
	public LocationDataHistoricalDAO(Context context) {
		super("LOCATIONDATAHISTORICAL", context);
	}

	/**
	 * Removes every historical row whose centralId equals the given Location centralId, whatever
	 * its local id, and returns the inherited delete's DataResult as is.
	 */
	public DataResult<LocationDataHistorical> deleteByLocationCentralId(long centralId) {
		Criteria deleteCriteria = new Criteria("centralId", centralId);
		return this.delete(deleteCriteria);
	}

	/**
	 * Uses the same centralId criteria as deleteByLocationCentralId, so a count of 0 means that
	 * delete would remove nothing.
	 */
	public int getRecordsCountForLocationCentralId(long centralId) {
		Criteria deleteCriteria = new Criteria("centralId", centralId);
		return this.getRecordsCount(deleteCriteria);
	}

	/**
	 * Overwrites the stored columns of every row for this Location centralId with the values of
	 * historicalToUpdate. historicalToUpdate.getLocation() must not be null, or a
	 * NullPointerException is thrown before anything is written.
	 */
	public DataResult<LocationDataHistorical> updateByLocationCentralId(LocationDataHistorical historicalToUpdate) {
		Criteria criteria = new Criteria("centralId", historicalToUpdate.getLocation().getCentralId());
		// Each matched row keeps its own local id, so no "id" value is written here.
		long historicalId = historicalToUpdate.getId();
		// Setting the id to 0 makes setContentValuesToCreateOrUpdate leave the id column out. For
		// example, an object with id 42 would otherwise write id 42 onto every matched row.
		historicalToUpdate.setId(0L);
		try {
			return this.update(historicalToUpdate, criteria);
		} finally {
			// Restoring the id in finally puts the caller's id back even when update throws, so
			// the object is never left with id 0.
			historicalToUpdate.setId(historicalId);
		}
	}

	/**
	 * Rebuilds one historical from the cursor's current row, which the caller has already
	 * positioned; every column named here must be present in the query's projection.
	 */
	@Override
	protected LocationDataHistorical readFromCursor(Cursor cursor) {
		LocationDataHistorical locationDataHistorical = new LocationDataHistorical();

		// The Location is filled only from this table's flattened columns, so it holds the values
		// as they were stored in the historical, not as any other table holds them now.
		Location location = new Location();

		// ENTITIES ID'S
		locationDataHistorical.setId(cursor.getLong(cursor.getColumnIndex("id")));

		// The flag is stored as an integer: 1 reads as true, and 0 or any other value reads as
		// false.
		locationDataHistorical.setCreateTaskToNewLocation(cursor.getInt(cursor.getColumnIndex("createTaskToNewLocation")) == 1 ? true : false);

		// Location Columns
		location.setCentralId(cursor.getLong(cursor.getColumnIndex("centralId")));
		// Each column name read here must match the key written in
		// setContentValuesToCreateOrUpdate, or a written value is never read back into the
		// Location.
		location.setAlternativeId(cursor.getString(cursor.getColumnIndex("alternativeId")));
		location.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		location.setCorporateName(cursor.getString(cursor.getColumnIndex("corporateName")));
		location.setStreetType(cursor.getString(cursor.getColumnIndex("streetType")));
		location.setStreet(cursor.getString(cursor.getColumnIndex("street")));
		location.setStreetNumber(cursor.getString(cursor.getColumnIndex("streetNumber")));
		location.setStreetComplement(cursor.getString(cursor.getColumnIndex("streetComplement")));
		location.setZipCode(cursor.getString(cursor.getColumnIndex("zipCode")));
		location.setDdiCellphone(cursor.getString(cursor.getColumnIndex("ddiCellphone")));
		location.setDddCellphone(cursor.getString(cursor.getColumnIndex("dddCellphone")));
		location.setNumberCellphone(cursor.getString(cursor.getColumnIndex("numberCellphone")));
		location.setDdiPhone(cursor.getString(cursor.getColumnIndex("ddiPhone")));
		location.setDddPhone(cursor.getString(cursor.getColumnIndex("dddPhone")));
		location.setNumberPhone(cursor.getString(cursor.getColumnIndex("numberPhone")));
		location.setEmail(cursor.getString(cursor.getColumnIndex("email")));
		location.setNeighborhood(cursor.getString(cursor.getColumnIndex("neighborhood")));
		location.setCity(cursor.getString(cursor.getColumnIndex("city")));
		location.setState(cursor.getString(cursor.getColumnIndex("state")));
		location.setCountry(cursor.getString(cursor.getColumnIndex("country")));
		location.setObservation(cursor.getString(cursor.getColumnIndex("observation")));
		location.setNumber1(cursor.getString(cursor.getColumnIndex("number1")));
		location.setNumber2(cursor.getString(cursor.getColumnIndex("number2")));
		location.setNumber3(cursor.getString(cursor.getColumnIndex("number3")));
		location.setNumber4(cursor.getString(cursor.getColumnIndex("number4")));
		location.setNumber5(cursor.getString(cursor.getColumnIndex("number5")));
		location.setCustomField1(cursor.getString(cursor.getColumnIndex("customField1")));
		location.setCustomField2(cursor.getString(cursor.getColumnIndex("customField2")));
		location.setCustomField3(cursor.getString(cursor.getColumnIndex("customField3")));
		location.setCustomField4(cursor.getString(cursor.getColumnIndex("customField4")));
		location.setCustomField5(cursor.getString(cursor.getColumnIndex("customField5")));
		location.setCustomField6(cursor.getString(cursor.getColumnIndex("customField6")));
		location.setCustomField7(cursor.getString(cursor.getColumnIndex("customField7")));
		location.setCustomField8(cursor.getString(cursor.getColumnIndex("customField8")));
		location.setCustomField9(cursor.getString(cursor.getColumnIndex("customField9")));
		location.setCustomField10(cursor.getString(cursor.getColumnIndex("customField10")));
		location.setDate1(cursor.getString(cursor.getColumnIndex("date1")));
		location.setDate2(cursor.getString(cursor.getColumnIndex("date2")));
		location.setDate3(cursor.getString(cursor.getColumnIndex("date3")));
		location.setDate4(cursor.getString(cursor.getColumnIndex("date4")));
		location.setDate5(cursor.getString(cursor.getColumnIndex("date5")));
		location.setValue1(cursor.getString(cursor.getColumnIndex("value1")));
		location.setValue2(cursor.getString(cursor.getColumnIndex("value2")));
		location.setValue3(cursor.getString(cursor.getColumnIndex("value3")));
		location.setValue4(cursor.getString(cursor.getColumnIndex("value4")));
		location.setValue5(cursor.getString(cursor.getColumnIndex("value5")));
		location.setLevel6Id(cursor.getString(cursor.getColumnIndex("level6Id")));
		location.setLocationTypeId(cursor.getString(cursor.getColumnIndex("locationTypeId")));
		location.setClassificationId(cursor.getString(cursor.getColumnIndex("classificationId")));
		location.setDimension3Id(cursor.getString(cursor.getColumnIndex("dimension3Id")));
		location.setLevelAId(cursor.getString(cursor.getColumnIndex("levelAId")));
		location.setLevelXId(cursor.getString(cursor.getColumnIndex("levelXId")));

		// customFieldsJson is kept as raw text and is not parsed here.
		locationDataHistorical.setCustomFieldsJson(cursor.getString(cursor.getColumnIndex("customFieldsJson")));

		// syncCounter is read with getLong, so values beyond int range survive the round trip.
		locationDataHistorical.setSyncCounter(cursor.getLong(cursor.getColumnIndex("syncCounter")));

		locationDataHistorical.setLocation(location);

		return locationDataHistorical;
	}

	/**
	 * Matches a stored row by its local id alone, not by centralId, so two historicals of the same
	 * location stay separate rows.
	 */
	@Override
	protected Criteria getDefaultCriteriaToCompare(LocationDataHistorical entity) {
		return new Criteria("id", entity.getId());
	}

	/**
	 * Flattens the entity and its Location into column values; entity.getLocation() must be
	 * non-null.
	 */
	@Override
	protected void setContentValuesToCreateOrUpdate(LocationDataHistorical entity, ContentValues mValues) {
		// An id of 0 means no id, so the column is left out of the values entirely.
		// updateByLocationCentralId relies on this to avoid rewriting the ids of matched rows.
		if (entity.getId() != 0) {
			mValues.put("id", entity.getId());
		}

		// The boolean goes into SQLite as 1 or 0, and readFromCursor turns it back into a boolean
		// by comparing with 1.
		mValues.put("createTaskToNewLocation", entity.getCreateTaskToNewLocation());

		// centralId is the column the by-location helpers filter on, so a row is only found by
		// them through the value written here.
		mValues.put("centralId", entity.getLocation().getCentralId());
		mValues.put("alternativeId", entity.getLocation().getAlternativeId());
		mValues.put("description", entity.getLocation().getDescription());
		mValues.put("corporateName", entity.getLocation().getCorporateName());
		mValues.put("streetType", entity.getLocation().getStreetType());
		mValues.put("street", entity.getLocation().getStreet());
		mValues.put("streetNumber", entity.getLocation().getStreetNumber());
		mValues.put("streetComplement", entity.getLocation().getStreetComplement());
		mValues.put("zipCode", entity.getLocation().getZipCode());
		mValues.put("ddiCellphone", entity.getLocation().getDdiCellphone());
		mValues.put("dddCellphone", entity.getLocation().getDddCellphone());
		mValues.put("numberCellphone", entity.getLocation().getNumberCellphone());
		mValues.put("ddiPhone", entity.getLocation().getDdiPhone());
		mValues.put("dddPhone", entity.getLocation().getDddPhone());
		mValues.put("numberPhone", entity.getLocation().getNumberPhone());
		mValues.put("email", entity.getLocation().getEmail());
		mValues.put("neighborhood", entity.getLocation().getNeighborhood());
		mValues.put("city", entity.getLocation().getCity());
		mValues.put("state", entity.getLocation().getState());
		mValues.put("country", entity.getLocation().getCountry());
		mValues.put("observation", entity.getLocation().getObservation());
		mValues.put("number1", entity.getLocation().getNumber1());
		mValues.put("number2", entity.getLocation().getNumber2());
		mValues.put("number3", entity.getLocation().getNumber3());
		mValues.put("number4", entity.getLocation().getNumber4());
		mValues.put("number5", entity.getLocation().getNumber5());
		mValues.put("customField1", entity.getLocation().getCustomField1());
		mValues.put("customField2", entity.getLocation().getCustomField2());
		mValues.put("customField3", entity.getLocation().getCustomField3());
		mValues.put("customField4", entity.getLocation().getCustomField4());
		mValues.put("customField5", entity.getLocation().getCustomField5());
		mValues.put("customField6", entity.getLocation().getCustomField6());
		mValues.put("customField7", entity.getLocation().getCustomField7());
		mValues.put("customField8", entity.getLocation().getCustomField8());
		mValues.put("customField9", entity.getLocation().getCustomField9());
		mValues.put("customField10", entity.getLocation().getCustomField10());
		mValues.put("date1", entity.getLocation().getDate1());
		mValues.put("date2", entity.getLocation().getDate2());
		mValues.put("date3", entity.getLocation().getDate3());
		mValues.put("date4", entity.getLocation().getDate4());
		mValues.put("date5", entity.getLocation().getDate5());
		mValues.put("value1", entity.getLocation().getValue1());
		mValues.put("value2", entity.getLocation().getValue2());
		mValues.put("value3", entity.getLocation().getValue3());
		mValues.put("value4", entity.getLocation().getValue4());
		mValues.put("value5", entity.getLocation().getValue5());
		mValues.put("level6Id", entity.getLocation().getLevel6Id());
		mValues.put("locationTypeId", entity.getLocation().getLocationTypeId());
		mValues.put("classificationId", entity.getLocation().getClassificationId());
		mValues.put("dimension3Id", entity.getLocation().getDimension3Id());
		mValues.put("levelAId", entity.getLocation().getLevelAId());
		mValues.put("levelXId", entity.getLocation().getLevelXId());

		mValues.put("customFieldsJson", entity.getCustomFieldsJson());

		mValues.put("syncCounter", entity.getSyncCounter());
	}

	/**
	 * Removes from the database the historicals that were already sent to the server
	 * 
	 * @param locationsIdSentToServer ids of the historicals to remove
	 */
	public DataResult<LocationDataHistorical> deleteSentHistoricals(List<Long> locationsIdSentToServer) {
		// Matches on the local id column, not on centralId, so the list must hold historical row
		// ids. For example, [4, 9] removes exactly rows 4 and 9, whichever location they belong
		// to.
		Criteria deleteCriteria = new Criteria("id", "IN", locationsIdSentToServer);
		return delete(deleteCriteria);
	}
}
