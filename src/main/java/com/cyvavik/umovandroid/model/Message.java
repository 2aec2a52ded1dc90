/*
 * Holds one message as a mutable bean: the text, the sender agent text and its numeric id, the
 * send date and hour kept as a string, a read flag and an origin message id. Each accessor reads
 * or writes a single field with no checks, and it extends BaseEntity and is Serializable.
 */
package com.cyvavik.umovandroid.model;

import java.io.Serializable;

public class Message extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String message;
	private String senderAgent;
	private long senderAgentId;
	private String dateAndHourSend;
	/**
	 * Starts false on a new instance until setAlreadyRead runs.
	 */
	private boolean alreadyRead;
	private long messageOriginId; 
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getSenderAgent() {
		return senderAgent;
	}
	
	/**
	 * The parameter named from is stored as senderAgent.
	 */
	public void setSenderAgent(String from) {
		this.senderAgent = from;
	}
	
	public long getSenderAgentId() {
		return senderAgentId;
	}
	
	public void setSenderAgentId(long senderAgentId) {
		this.senderAgentId = senderAgentId;
	}

	public String getDateAndHourSend() {
		return dateAndHourSend;
	}
	
	public void setDateAndHourSend(String dateAndHourSend) {
		this.dateAndHourSend = dateAndHourSend;
	}

	public boolean isAlreadyRead() {
		return alreadyRead;
	}
	public void setAlreadyRead(boolean alreadyRead) {
		this.alreadyRead = alreadyRead;
	}

	public long getMessageOriginId() {
		return messageOriginId;
	}

	public void setMessageOriginId(long messageOriginId) {
		this.messageOriginId = messageOriginId;
	}
	
}
