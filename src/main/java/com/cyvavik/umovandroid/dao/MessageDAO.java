/*
 * Maps Message objects to and from the MESSAGE table, matching records by id and counting those
 * not yet read.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.Message;

public class MessageDAO extends DAO<Message> {

    public MessageDAO(Context context){
        super("MESSAGE", context);
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(Message message , ContentValues values) {
        values.put("id", message.getId());
        values.put("message", message.getMessage());
        values.put("senderAgent", message.getSenderAgent());
        values.put("senderAgentId", message.getSenderAgentId());
        values.put("dateAndHourSend", message.getDateAndHourSend());
        // alreadyRead is stored as a flag, and readFromCursor counts a message as read only when
        // the column holds 1.
        values.put("alreadyRead", message.isAlreadyRead());
        values.put("messageOriginId", message.getMessageOriginId());
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(Message message){
        return new Criteria("id",message.getId());
    }

    @Override
    protected Message readFromCursor(Cursor c) {
        Message message = new Message();
        message.setId( c.getLong(c.getColumnIndex("id")) );
        message.setMessage(c.getString(c.getColumnIndex("message")));
        message.setSenderAgent(c.getString(c.getColumnIndex("senderAgent")));
        message.setSenderAgentId(c.getLong(c.getColumnIndex("senderAgentId")));
        message.setDateAndHourSend(c.getString(c.getColumnIndex("dateAndHourSend")));

        // alreadyRead and messageOriginId are read only when the cursor has those columns. A
        // cursor without them still yields a Message, with those two fields left at the values a
        // new Message starts with.
        if( isColumnOnCursor(c, "alreadyRead")  ){
            message.setAlreadyRead(c.getInt(c.getColumnIndex("alreadyRead")) == 1);
        }

        if( isColumnOnCursor( c,  "messageOriginId")  ){
            message.setMessageOriginId(c.getLong(c.getColumnIndex("messageOriginId")));
        }
        return message;
    }

    public int countUnreadMessages(){
        // A message is unread when alreadyRead is false, and the number comes from the inherited
        // getRecordsCount.
        Criteria criteria = new Criteria("alreadyRead", false);
        return this.getRecordsCount(criteria);
    }

}
