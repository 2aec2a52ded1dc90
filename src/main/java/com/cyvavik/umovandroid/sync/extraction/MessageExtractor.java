/*
 * Reads the six fields of each record, in order, into a Message and writes it through
 * MessageService. A message whose id is not in the set loaded by onExtractBegin is created; any
 * other message is updated. Records carry no delete flag, so nothing is removed here.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.Message;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.MessageService;

import java.util.HashSet;

public class MessageExtractor extends EntityExtractor {

	private MessageService messageService;

	private HashSet<Long> ids;

	public MessageExtractor(Context context) {
		super();

		this.messageService = new MessageService(context);
	}

	@Override
	public CrudService getService() {
		return this.messageService;
	}

	@Override
	public void onExtractBegin() {
		ids = messageService.retrieveAllIds();
	}

	@Override
	public void extractRecord(RecordData recordData) {
		Message message = new Message();

		message.setId(recordData.getNextLong());
		message.setMessage(recordData.getNextString());
		message.setSenderAgentId(recordData.getNextLong());
		message.setSenderAgent(recordData.getNextString());
		message.setAlreadyRead(recordData.getNextBooleanAs1Or0());
		message.setDateAndHourSend(recordData.getNextString());

		createOrUpdate(message);
	}

	private void createOrUpdate(Message message) {
		final boolean alreadyExists = ids.contains(message.getId());

		if (alreadyExists) {
			messageService.update(message);
		} else {
			// Recording the new id means a later record with the same id in this run is updated
			// rather than created twice.
			ids.add(message.getId());
			messageService.create(message);
		}
	}

}
