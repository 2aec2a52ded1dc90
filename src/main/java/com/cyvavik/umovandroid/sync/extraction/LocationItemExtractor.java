/*
 * Links locations to items from synced records keyed by link id. Flagged ids are collected with
 * addIdToBeDeleted, and ids not stored when extraction began are created.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.LocationItem;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.LocationItemService;

import java.util.HashSet;

public class LocationItemExtractor extends EntityExtractor {
	
	private LocationItemService locationItemService;
	private HashSet<Long> ids;
	
	public LocationItemExtractor(Context context) {
		locationItemService = new LocationItemService(context);
	}
	
	@Override
	public CrudService getService() {
		return locationItemService;
	}

	@Override
	public void onExtractBegin() {
		this.ids = locationItemService.retrieveAllIds();
	}

	@Override
	public void extractRecord(RecordData data) {
		// Here the record starts with the delete flag and then the id, unlike the other extractors
		// in this package.
		boolean delete = data.getNextBooleanAs1Or0();
		long id = data.getNextLong();
        if (delete) {
        	super.addIdToBeDeleted(id);
        } else if (!ids.contains(id)) {
        	LocationItem locationItem = new LocationItem();
        	locationItem.setId(id);
        	locationItem.setLocationId(data.getNextLong());
        	locationItem.setItemId(data.getNextLong());
			locationItemService.create(locationItem);
        }
	}

}
