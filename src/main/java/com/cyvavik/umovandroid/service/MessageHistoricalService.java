/*
 * CRUD service for message historical records that adds one bulk step: marking records with given
 * ids as sent.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.MessageHistoricalDAO;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.MessageHistorical;

import java.util.List;

public class MessageHistoricalService extends CrudService<MessageHistorical> {

	private MessageHistoricalDAO messageHistoricalDao;

	public MessageHistoricalService(Context context) {
		super(new MessageHistoricalDAO(context));
		// The cast holds because the constructor always passes a MessageHistoricalDAO, and it
		// exposes retrieveByIds to this class.
		messageHistoricalDao = (MessageHistoricalDAO) getDAO();
	}

	/**
	 * Loads the records for the ids and writes only those not yet flagged as sent, one update
	 * each, so repeating a call with the same ids performs no writes.
	 */
	public void updateMessageHistoricalToAlreadySend(List<Long> messageHistoricalsIds) {
		DataResult<MessageHistorical> dataResult = messageHistoricalDao.retrieveByIds(messageHistoricalsIds);
		List<MessageHistorical> messagesHistoricals = dataResult.getQueryResult();
		for (MessageHistorical messageHistorical : messagesHistoricals) {
			if (!messageHistorical.isSend()) {
				messageHistorical.setSend(true);
				update(messageHistorical);
			}
		}
	}


}
