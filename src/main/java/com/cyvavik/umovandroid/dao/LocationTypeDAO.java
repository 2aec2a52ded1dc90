/*
 * Maps LocationType objects, made of an id and a description, to and from the LOCATIONTYPE table,
 * matching stored rows by id.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.LocationType;

/**
 * Data access to LocationType
 */
public class LocationTypeDAO extends DAO<LocationType> {

	/**
	 * Data access to LocationType
	 * 
	 * @param context
	 *            context to connect to database
	 */
	public LocationTypeDAO(Context context) {
		super("LOCATIONTYPE", context);
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(LocationType entity, ContentValues mValues) {
		// The id is written even when it is 0, unlike LocationDataHistoricalDAO, which leaves a
		// zero id out.
		mValues.put("id", entity.getId());
		mValues.put("description", entity.getDescription());
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(LocationType entity) {
		return new Criteria("id", entity.getId());
	}

	@Override
	protected LocationType readFromCursor(Cursor cursor) {
		LocationType locationType = new LocationType();
		// These column names must match the keys written in setContentValuesToCreateOrUpdate.
		locationType.setId(cursor.getLong(cursor.getColumnIndex("id")));
		locationType.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		return locationType;
	}

}
