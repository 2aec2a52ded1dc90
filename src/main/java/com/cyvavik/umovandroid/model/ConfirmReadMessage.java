/*
 * Records that a message was read: the message id, the read date and time as text, and a sync
 * counter. The class adds no logic to its entity base; each accessor only reads or writes its
 * field.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.umovandroid.model.interfaces.AutoIncrementIndex;

import java.io.Serializable;

public class ConfirmReadMessage extends BaseEntity implements AutoIncrementIndex, Serializable {

	private static final long serialVersionUID = 1L;
	
	private long messageId;
	private long syncCounter;
	private String dateAndTimeRead;
	
	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public String getDateAndTimeRead() {
		return dateAndTimeRead;
	}

	public void setDateAndTimeRead(String dateAndTimeRead) {
		this.dateAndTimeRead = dateAndTimeRead;
	}

	public long getSyncCounter() {
		return syncCounter;
	}

	public void setSyncCounter(long syncCounter) {
		this.syncCounter = syncCounter;
	}
}
