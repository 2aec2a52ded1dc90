/*
 * Stores conversation messages in the CONVERSATIONMESSAGE table, each with its text, the id of the
 * message it originates from, a response flag and a date-and-hour string. Results are ordered by
 * dateAndHour. Helpers retrieve all messages for an origin id, check whether an id exists, and
 * fetch a single message by id.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.ConversationMessage;
import com.cyvavik.umovandroid.model.DataResult;

public class ConversationMessageDAO extends DAO<ConversationMessage> {

	public ConversationMessageDAO(Context context) {
		super("CONVERSATIONMESSAGE", context);
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(ConversationMessage conversationMessage, ContentValues contentValues) {
		// The id is always written, even when it is 0, unlike the Agent and ConfirmReadMessage
		// DAOs, so the caller must supply the id.
		contentValues.put("id", conversationMessage.getId());
		contentValues.put("message", conversationMessage.getMessage());
		contentValues.put("messageOriginId", conversationMessage.getMessageOriginId());
		// The response flag is put as a Boolean and read back as true only when the stored integer
		// is 1.
		contentValues.put("response", conversationMessage.isResponse());
		contentValues.put("dateAndHour", conversationMessage.getDateAndHour());
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(ConversationMessage conversationMessage) {
		return new Criteria("id", conversationMessage.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// Rows come back in the order of their stored dateAndHour values.
		return new String[] {"dateAndHour"};
	}

	
	@Override
	protected ConversationMessage readFromCursor(Cursor cursor) {
		ConversationMessage conversationMessage = new ConversationMessage();
		
		conversationMessage.setId(cursor.getLong(cursor.getColumnIndex("id")));
		conversationMessage.setMessage(cursor.getString(cursor.getColumnIndex("message")));
		conversationMessage.setMessageOriginId(cursor.getLong(cursor.getColumnIndex("messageOriginId")));
		conversationMessage.setResponse(cursor.getInt(cursor.getColumnIndex("response")) == 1);
		conversationMessage.setDateAndHour(cursor.getString(cursor.getColumnIndex("dateAndHour")));
		
		return conversationMessage;
	}

	public DataResult<ConversationMessage> retrieveByMessageOriginId(long messageOriginId) {
		return retrieve(new Criteria("messageOriginId", messageOriginId));
	}
	
	public boolean existsConversationMessageById(long id) {
		// Returns true when at least one row has this id.
		return super.getRecordsCount(new Criteria("id", id)) > 0;
	}
	
	public ConversationMessage retrieveConversationMessageById(long id) {
		// Takes the first match. On an empty result get(0) fails, so call this only for an id
		// known to exist, for example after existsConversationMessageById returns true.
		return retrieve(new Criteria("id", id)).getQueryResult().get(0);
		
	}

}
