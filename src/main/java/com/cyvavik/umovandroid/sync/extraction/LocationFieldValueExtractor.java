/*
 * Rebuilds the selectable values of location fields on each sync. All stored values are deleted in
 * onExtractBegin, then each record creates one value without any id lookup.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.LocationFieldValue;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.LocationFieldValueService;

public class LocationFieldValueExtractor extends EntityExtractor {
	
	private LocationFieldValueService locationFieldValueService;
	
	public LocationFieldValueExtractor(Context context) {
		locationFieldValueService = new LocationFieldValueService(context);
	}
	
	@Override
	public CrudService getService() {
		return locationFieldValueService;
	}

	@Override
	public void onExtractBegin() {
		locationFieldValueService.deleteAll();
	}

	@Override
	public void extractRecord(RecordData data) {
		LocationFieldValue locationFieldValue = new LocationFieldValue();
		// The value id is kept as a string, while the field it belongs to is read as an int.
		locationFieldValue.setValueId(data.getNextString());
		locationFieldValue.setFieldId(data.getNextInt());
		locationFieldValue.setValueDescription(data.getNextString());
		locationFieldValueService.create(locationFieldValue);
	}

}
