/*
 * Rebuilds the location field settings on each sync. onExtractBegin deletes all stored settings
 * and extractRecord creates one per record, so the table ends up holding only the records just
 * received.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.LocationField;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.LocationFieldService;

public class LocationFieldExtractor extends EntityExtractor {
	
	private LocationFieldService locationFieldService;
	
	public LocationFieldExtractor(Context context) {
		locationFieldService = new LocationFieldService(context);
	}

	@Override
	public CrudService getService() {
		return locationFieldService;
	}

	@Override
	public void onExtractBegin() {
		locationFieldService.deleteAll();
	}

	@Override
	public void extractRecord(RecordData data) {
		LocationField locationField = new LocationField();
		locationField.setFieldId(data.getNextInt());
		locationField.setShowOnView(data.getNextBooleanAs1Or0());
		// Discards the column between the view and edit flags; the second skip below drops the
		// column after the exhibition index, keeping the reads aligned with the record.
		data.skip();
		locationField.setShowOnEdit(data.getNextBooleanAs1Or0());
		locationField.setMandatory(data.getNextBooleanAs1Or0());
		locationField.setValue(data.getNextString());
		locationField.setExhibitionIndex(data.getNextInt());
		data.skip();
		locationFieldService.create(locationField);
	}

}
