/*
 * CRUD service for messages that adds an unread count and a set of all stored message ids.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.MessageDAO;
import com.cyvavik.umovandroid.model.Message;

import java.util.HashSet;

public class MessageService extends CrudService<Message> {

	private MessageDAO messageDao;

	public MessageService(Context context) {
		super(new MessageDAO(context));
		messageDao = (MessageDAO) getDAO();
	}

	public int countUnreadMessages() {
		return messageDao.countUnreadMessages();
	}
	
	public HashSet<Long> retrieveAllIds(){
		// Passes the column name "id"; the returned set holds each id once.
		return messageDao.retrieveAllIds("id");
	}
	
}
