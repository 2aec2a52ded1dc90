/*
 * Keeps LOCATIONITEM rows that link a location id to an item id under their own id. It answers two
 * questions about those links: whether a location has any item, and which link row joins a given
 * location and item.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.LocationItem;

public class LocationItemDAO extends DAO<LocationItem>{

	public LocationItemDAO(Context context){
		super("LOCATIONITEM", context);
	}

	@Override
	protected LocationItem readFromCursor(Cursor cursor) {
		LocationItem locationItem = new LocationItem();

		locationItem.setId(cursor.getLong(cursor.getColumnIndex("id")));
		locationItem.setLocationId(cursor.getLong(cursor.getColumnIndex("locationId")));
		locationItem.setItemId(cursor.getLong(cursor.getColumnIndex("itemId")));

		return locationItem;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(LocationItem locationItem, ContentValues contentValues) {
		contentValues.put("id", locationItem.getId());
		contentValues.put("locationId", locationItem.getLocationId());
		contentValues.put("itemId", locationItem.getItemId());
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(LocationItem locationItem) {
		return new Criteria("id", locationItem.getId());
	}

	public boolean hasItemsOnLocation(long locationId){
		// Counts with a raw SQL statement instead of Criteria; any count above 0 means the
		// location has at least one item.
		int count = getRecordsCountBySQL("select count(1) from LocationItem where locationId = " + locationId);
		return count > 0;
	}
	
	public long getIdByLocationAndItem(long locationId, long itemId){
		Criteria criteria = new Criteria("locationId", locationId).and("itemId", itemId);
		LocationItem item = this.retrieve(criteria).getFirstElementFromQueryResult();
		// 0 stands for no matching link; when several rows match, the id of the first element of
		// the result is returned.
		return item == null ? 0 : item.getId();
	}
}
