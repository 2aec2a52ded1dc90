/*
 * Turns received messages and response historicals into ConversationMessage rows using
 * get-or-create keyed by id. An existing row is returned as stored. Otherwise a new row is filled
 * from the source, flagged as a response or not, stamped with the current time, and persisted
 * through the inherited create.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.ConversationMessageDAO;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.ConversationMessage;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Message;
import com.cyvavik.umovandroid.model.MessageHistorical;

import java.util.Date;

public class ConversationMessageService extends CrudService<ConversationMessage> {

    private ConversationMessageDAO conversationMessageDao;
    /**
     * Formats the creation timestamp of new conversation rows in the internal date-and-time
     * format.
     */
    private DateFormatter dateFormatter = new DateFormatter();

    public ConversationMessageService(Context context) {
        super(new ConversationMessageDAO(context));
        this.conversationMessageDao = (ConversationMessageDAO) getDAO();
    }

    public DataResult<ConversationMessage> retrieveByMessageOriginId(long messageId) {
        return conversationMessageDao.retrieveByMessageOriginId(messageId);
    }

    public boolean existsConversationMessageById(long id) {
        return conversationMessageDao.existsConversationMessageById(id);
    }

    public ConversationMessage retrieveConversationMessageById(long id) {
        return conversationMessageDao.retrieveConversationMessageById(id);
    }

    /**
     * If a row with the historical's id exists, it is returned unchanged and nothing from the
     * historical is copied onto it. That case takes two DAO calls: an existence check, then a
     * retrieval.
     */
    public ConversationMessage convertMessageHistoricalForConversationMessage(MessageHistorical messageHistorical) {
        ConversationMessage conversationMessage = new ConversationMessage();

        if(existsConversationMessageById(messageHistorical.getId())) {
            conversationMessage = retrieveConversationMessageById(messageHistorical.getId());
        } else {
            conversationMessage.setId(messageHistorical.getId());
            conversationMessage.setMessage(messageHistorical.getMessage());
            conversationMessage.setMessageOriginId(messageHistorical.getMessageOriginId());
            // Historicals are stored as responses, while messages converted below are stored with
            // response false.
            conversationMessage.setResponse(true);
            // The timestamp is when the conversion happens, not any time carried by the
            // historical.
            conversationMessage.setDateAndHour(dateFormatter.convertDateAndTimeToStringInternalFormat(new Date()));

            create(conversationMessage);
        }
        return conversationMessage;
    }

    /**
     * Uses the same id key as the historical conversion. A Message and a MessageHistorical with
     * equal ids therefore resolve to one row, whose response flag is whatever the first conversion
     * wrote.
     */
    public ConversationMessage convertMessageForConvestationMessage(Message message){
        ConversationMessage conversationMessage = new ConversationMessage();

        if(existsConversationMessageById(message.getId())){
            conversationMessage = retrieveConversationMessageById(message.getId());
        }else{
            conversationMessage.setId(message.getId());
            conversationMessage.setMessage(message.getMessage());
            conversationMessage.setMessageOriginId(message.getMessageOriginId());
            conversationMessage.setResponse(false);
            conversationMessage.setDateAndHour(dateFormatter.convertDateAndTimeToStringInternalFormat(new Date()));

            create(conversationMessage);
        }

        return conversationMessage;
    }
}
