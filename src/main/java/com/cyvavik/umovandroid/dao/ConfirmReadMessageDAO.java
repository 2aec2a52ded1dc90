/*
 * Keeps records of messages confirmed as read in the CONFIRMREADMESSAGE table, each with the read
 * date and time and a sync counter. A record has its own id, separate from the messageId it refers
 * to. Besides the mapping hooks, the class offers a check for whether a message already has a
 * confirmation and a bulk delete of records by their ids.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.ConfirmReadMessage;
import com.cyvavik.umovandroid.model.DataResult;

import java.util.List;

public class ConfirmReadMessageDAO extends DAO<ConfirmReadMessage> {

	public ConfirmReadMessageDAO(Context context) {
		super("CONFIRMREADMESSAGE", context);
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(ConfirmReadMessage confirmReadMessage, ContentValues contentValues) {
		
		// An id of 0 means the record has no id yet, so the id column is left out. A non-zero id
		// is written as it is.
		if(confirmReadMessage.getId() != 0){
			contentValues.put("id", confirmReadMessage.getId());
		}
	
		contentValues.put("messageId", confirmReadMessage.getMessageId());
		contentValues.put("dateAndTimeRead", confirmReadMessage.getDateAndTimeRead());
		contentValues.put("syncCounter", confirmReadMessage.getSyncCounter());
		
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(ConfirmReadMessage object) {
		// Records are matched on their own id, not on messageId.
		return new Criteria("id", object.getId());
	}

	@Override
	protected ConfirmReadMessage readFromCursor(Cursor cursor) {
		ConfirmReadMessage confirmReadMessage = new ConfirmReadMessage();
		confirmReadMessage.setId(cursor.getLong(cursor.getColumnIndex("id")));
		confirmReadMessage.setMessageId(cursor.getLong(cursor.getColumnIndex("messageId")));
		confirmReadMessage.setDateAndTimeRead(cursor.getString(cursor.getColumnIndex("dateAndTimeRead")));
		confirmReadMessage.setSyncCounter(cursor.getLong(cursor.getColumnIndex("syncCounter")));
		
		return confirmReadMessage;
	}
	

	public boolean existsConfirmationReadMessageByMessageId(long messageId) {
		
		Criteria criteria = new Criteria("messageId", messageId);
		
		// Counts the rows for the message and returns true when there is at least one, so
		// duplicate confirmations still give true.
		return super.getRecordsCount(criteria) > 0;
		
	}


	/**
	 * Deletes by record id, not by message id. For example, the list [3, 7] removes the records
	 * with ids 3 and 7 in one call.
	 */
	public DataResult<ConfirmReadMessage> deleteSentHistoricals(List<Long> historicalIds) {
		Criteria criteria = new Criteria("id", "IN", historicalIds);
		return delete(criteria);
	}
	
	
}
