/*
 * Rebuilds the stored geocoordinate capture policies on each sync. onExtractBegin deletes every
 * stored policy, then extractRecord creates one policy per record from a day-of-week identifier
 * and a start and end time, so after a sync the table holds only the records received in it.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.GeocoordinateCapturePolicy;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.GeocoordinateCapturePolicyService;
import com.cyvavik.umovandroid.type.GeocoordinateCapturePolicyDayOfWeekType;

public class GeocoordinateCapturePolicyExtractor extends EntityExtractor {
	
	private GeocoordinateCapturePolicyService geocoordinateCapturePolicyService;
	
	public GeocoordinateCapturePolicyExtractor(Context context) {
		geocoordinateCapturePolicyService = new GeocoordinateCapturePolicyService(context);
	}

	@Override
	public CrudService getService() {
		return geocoordinateCapturePolicyService;
	}

	@Override
	public void onExtractBegin() {
		geocoordinateCapturePolicyService.deleteAll();
	}

	@Override
	public void extractRecord(RecordData data) {
		// No id is read and create is called without any lookup, which is why the table is emptied
		// first; two identical records give two rows.
		GeocoordinateCapturePolicy policy = new GeocoordinateCapturePolicy();
		policy.setGeocoordinateCapturePolicyDayOfWeekType(GeocoordinateCapturePolicyDayOfWeekType.parseByIdentifier(data.getNextInt()));
		policy.setStartTime(data.getNextString());
		policy.setEndTime(data.getNextString());
		geocoordinateCapturePolicyService.create(policy);
	}

}
