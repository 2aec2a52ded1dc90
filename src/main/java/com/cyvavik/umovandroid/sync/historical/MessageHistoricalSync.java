/*
 * Serializes the stored message historicals not yet marked as sent, one six-field HistoricalRecord
 * each, and lists their ids for deletion after the caller sends them. Rows already marked as sent
 * are skipped and never enter the id list.
 */
package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.model.MessageHistorical;
import com.cyvavik.umovandroid.service.MessageHistoricalService;

import java.util.ArrayList;
import java.util.List;

public class MessageHistoricalSync extends EntityHistoricalDataGenerator {

	private MessageHistoricalService messageHistoricalService;
	private List<Long> messageHistoricalIdsToBeDeleted;

	public MessageHistoricalSync(StringBuilder entityData, Context context) {
		super("MENSAGEM", entityData);
		this.messageHistoricalService = new MessageHistoricalService(context);
		this.messageHistoricalIdsToBeDeleted = new ArrayList<Long>();
	}

	@Override
	public void generateRecordsData() {

		List<MessageHistorical> messages = this.messageHistoricalService.retrieveAll().getQueryResult();
		for (MessageHistorical message : messages) {
			// The filtering happens here rather than in the query, so retrieveAll still loads
			// every message.
			if (!message.isSend()) {
				HistoricalRecord historicalRecord = new HistoricalRecord();
				historicalRecord.addField(message.getId());
				// The message text is escaped, so its protocol characters cannot break the record.
				historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(message.getMessage());
				// The remaining fields are added unescaped: agent id, send time, origin id and
				// sync counter, in that order after the id and the text.
				historicalRecord.addField(message.getAgentId());
				historicalRecord.addField(message.getDateAndTimeSend());
				historicalRecord.addField(message.getMessageOriginId());
				historicalRecord.addField(message.getSyncCounter());

				addRecord(historicalRecord);

				messageHistoricalIdsToBeDeleted.add(message.getId());
			}
		}
	}

	public List<Long> getMessageHistoricalsIdsToBeDeletedAfterSent(){
		return this.messageHistoricalIdsToBeDeleted;
	}


}
