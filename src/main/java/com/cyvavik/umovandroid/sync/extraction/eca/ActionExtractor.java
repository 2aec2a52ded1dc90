/*
 * Turns each incoming record into an action and creates it at once, with no batching, deletion or
 * end step. Fields are read in a fixed order: id, event id, connector id, asynchronous flag,
 * parameter string, execution order.
 */
package com.cyvavik.umovandroid.sync.extraction.eca;

import android.content.Context;

import com.cyvavik.umovandroid.model.eca.ActionImpl;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.eca.ActionService;
import com.cyvavik.umovandroid.sync.extraction.EntityExtractor;
import com.cyvavik.umovandroid.sync.extraction.RecordData;

public class ActionExtractor extends EntityExtractor {

	private ActionService actionService;

	public ActionExtractor(final Context context) {
		this.actionService = new ActionService(context);
	}

	@Override
	public CrudService getService() {
		return actionService;
	}
	
	@Override
	public void extractRecord(RecordData recordData) {
		final ActionImpl action = new ActionImpl();
		fillProperties(action, recordData);
		
		actionService.create(action);
	}

	/**
	 * Reordering these setters would shift every later field, because each getNext call consumes
	 * the record's next value.
	 */
	private void fillProperties(ActionImpl action, RecordData recordData) {
		action.setId(recordData.getNextLong());
		action.setEventId(recordData.getNextLong());
		action.setConnectorId(recordData.getNextLong());
		action.setAsynchronous(recordData.getNextBooleanAs1Or0());
		action.setActionParameter(recordData.getNextString());
		action.setExecutionOrder(recordData.getNextInt());
	}
	
}
