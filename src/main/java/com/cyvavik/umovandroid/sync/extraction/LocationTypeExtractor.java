/*
 * Applies synced location types by id. onExtractBegin loads the stored ids, then each record with
 * the delete flag set is collected with addIdToBeDeleted while the rest are created or updated.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.LocationType;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.LocationTypeService;

import java.util.HashSet;

public class LocationTypeExtractor extends EntityExtractor {
	
	private LocationTypeService locationTypeService;
	private HashSet<Long> ids;
	
	public LocationTypeExtractor(Context context) {
		locationTypeService = new LocationTypeService(context);
	}
	
	@Override
	public CrudService getService() {
		return locationTypeService;
	}

	@Override
	public void onExtractBegin() {
		this.ids = locationTypeService.retrieveAllIds();
	}

	@Override
	public void extractRecord(RecordData data) {
		LocationType type = new LocationType();
		type.setId(data.getNextLong());
		type.setDescription(data.getNextString());
        // The flag follows id and description, so both are always read before the branch.
        boolean delete = data.getNextBooleanAs1Or0();
        if (delete)
        	super.addIdToBeDeleted(type.getId());
        else
        	createOrUpdate(type);
	}

	private void createOrUpdate(LocationType type) {
		// Newly created ids join the set, so a repeated id in the same sync updates the row
		// instead of inserting it again.
		if (ids.contains(type.getId())) {
			locationTypeService.update(type);
		} else {
			ids.add(type.getId());
			locationTypeService.create(type);
		}
	}

}
