/*
 * Decodes each incoming record into an event and creates it at once, with no deletion or
 * end-of-extraction step. Fields are read in a fixed order that the setters below must follow: id,
 * description, platform event id, execution type, show-message flag, numeric complement.
 */
package com.cyvavik.umovandroid.sync.extraction.eca;

import android.content.Context;

import com.cyvavik.umovandroid.model.eca.EcaEvent;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.eca.EcaEventService;
import com.cyvavik.umovandroid.sync.extraction.EntityExtractor;
import com.cyvavik.umovandroid.sync.extraction.RecordData;

public class EcaEventExtractor extends EntityExtractor {

	private EcaEventService ecaEventService;

	public EcaEventExtractor(final Context context) {
		this.ecaEventService = new EcaEventService(context);
	}

	@Override
	public CrudService getService() {
		return ecaEventService;
	}
	
	@Override
	public void extractRecord(RecordData recordData) {
		final EcaEvent ecaEvent = new EcaEvent();
		extractFields(recordData, ecaEvent);

		ecaEventService.create(ecaEvent);
	}
	
	private void extractFields(RecordData recordData, EcaEvent ecaEvent) {
		ecaEvent.setId(recordData.getNextLong());
		ecaEvent.setDescription(recordData.getNextString());
		ecaEvent.setEventPlatformId(recordData.getNextLong());
		ecaEvent.setExecutionType(recordData.getNextInt());
		// Read as a 1 or 0 value, like the other flags in these extractors.
		ecaEvent.setShowMessage(recordData.getNextBooleanAs1Or0());
		ecaEvent.setNumericComplement1(recordData.getNextInt());
	}	
	
}
