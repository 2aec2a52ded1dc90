/*
 * Maps MessageHistorical objects to and from the MESSAGEHISTORICAL table, matching records by id
 * and fetching a batch by a list of ids. The write mapping and readFromCursor cover the same seven
 * columns. send is stored as a flag that reads back as true only when it is 1.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.MessageHistorical;

import java.util.List;

public class MessageHistoricalDAO extends DAO<MessageHistorical> {

    public MessageHistoricalDAO(Context context){
        super("MESSAGEHISTORICAL", context);
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(MessageHistorical messageHistorical , ContentValues values) {
        // A zero id is left out of the values, so only a non-zero id from the model is written.
        if (messageHistorical.getId() != 0l){
            values.put("id", messageHistorical.getId() );
        }
        values.put("dateAndTimeSend", messageHistorical.getDateAndTimeSend() );
        values.put("agentId", messageHistorical.getAgentId());
        values.put("messageOriginId", messageHistorical.getMessageOriginId());
        values.put("message", messageHistorical.getMessage());
        values.put("syncCounter", messageHistorical.getSyncCounter());
        values.put("send", messageHistorical.isSend());
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(MessageHistorical messageHistorical){
        return new Criteria("id",messageHistorical.getId());
    }

    @Override
    protected MessageHistorical readFromCursor(Cursor c) {
        MessageHistorical messageHistorical = new MessageHistorical();
        messageHistorical.setId( c.getLong(c.getColumnIndex("id")) );
        messageHistorical.setDateAndTimeSend(c.getString(c.getColumnIndex("dateAndTimeSend")));
        messageHistorical.setAgentId(c.getLong(c.getColumnIndex("agentId")));
        messageHistorical.setMessageOriginId(c.getLong(c.getColumnIndex("messageOriginId")));
        messageHistorical.setMessage(c.getString(c.getColumnIndex("message")));
        messageHistorical.setSyncCounter(c.getLong(c.getColumnIndex("syncCounter")));
        messageHistorical.setSend(c.getInt(c.getColumnIndex("send")) == 1 );
        return messageHistorical;
    }

    /**
     * Builds a single IN criterion over the whole list, so one query returns the rows whose id is
     * in ids; an id with no row in the table adds nothing to the result.
     */
    public DataResult<MessageHistorical> retrieveByIds(List<Long> ids){
        return retrieve(new Criteria("id", "IN", ids));
    }




}
