package com.cyvavik.umovandroid.sync.extraction;

import com.cyvavik.umovandroid.service.NewLocationService;

/**
 * Entity 34, the central id the server gave to a location created on the device:
 * |central id|description.
 */
public class NewLocationExtractor extends EntityExtractor {

	private NewLocationService newLocationService = new NewLocationService();

	@Override
	public void extractRecord(RecordData recordData) {
		newLocationService.setNewLocationCentralId(recordData.getNextLong());
		newLocationService.setNewLocationDescription(recordData.getNextString());
	}

}
