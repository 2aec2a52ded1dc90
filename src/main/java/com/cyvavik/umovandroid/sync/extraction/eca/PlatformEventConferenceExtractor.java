/*
 * Collects one event id per incoming record. After the inherited end step, it passes them all to
 * deleteOthersEcaEvents in a single call. No event is written while records are read.
 */
package com.cyvavik.umovandroid.sync.extraction.eca;

import android.content.Context;

import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.eca.EcaEventService;
import com.cyvavik.umovandroid.sync.extraction.EntityExtractor;
import com.cyvavik.umovandroid.sync.extraction.RecordData;

import java.util.ArrayList;
import java.util.List;

public class PlatformEventConferenceExtractor extends EntityExtractor {

	private EcaEventService ecaEventService;
	private List<Long> eventIds;

	public PlatformEventConferenceExtractor(Context context) {
		this.ecaEventService = new EcaEventService(context);
		this.eventIds = new ArrayList<Long>();
	}

	@Override
	public CrudService getService() {
		return this.ecaEventService;
	}

	@Override
	public void extractRecord(RecordData recordData) {
		// Each record carries just this one long, which goes into eventIds.
		Long connectorId = recordData.getNextLong();
		
		this.eventIds.add(connectorId);
	}
	
	@Override
	public void onExtractEnd() {
		super.onExtractEnd();
		
		// Runs once per extraction, with an empty list if no record arrived.
		this.ecaEventService.deleteOthersEcaEvents(this.eventIds);
	}
	
}
