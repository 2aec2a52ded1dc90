/*
 * Mutable record for one message history entry, implementing AutoIncrementIndex alongside
 * BaseEntity. It carries a sync counter, a send flag, an agent id, the text, an origin message id
 * and the send date and time as a string. Its accessors are plain field reads and writes.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.umovandroid.model.interfaces.AutoIncrementIndex;

public class MessageHistorical extends BaseEntity implements AutoIncrementIndex {

	private static final long serialVersionUID = 1L;
	/**
	 * Zero until setSyncCounter is called; nothing in this class increments it.
	 */
	private long syncCounter;
	/**
	 * Read through isSend and written through setSend; it starts false.
	 */
	private boolean send;
	private long agentId;
	private String message;
	private long messageOriginId; 
	private String dateAndTimeSend;
	
	public String getDateAndTimeSend() {
		return dateAndTimeSend;
	}
	public void setDateAndTimeSend(String dateAndTimeSend) {
		this.dateAndTimeSend = dateAndTimeSend;
	}
	
	public long getAgentId() {
		return agentId;
	}
	public void setAgentId(long agentId) {
		this.agentId = agentId;
	}
	
	public long getMessageOriginId() {
		return messageOriginId;
	}
	public void setMessageOriginId(long messageOriginId) {
		this.messageOriginId = messageOriginId;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public long getSyncCounter() {
		return syncCounter;
	}
	public void setSyncCounter(long syncCounter) {
		this.syncCounter = syncCounter;
	}
	public boolean isSend() {
		return send;
	}
	public void setSend(boolean send) {
		this.send = send;
	}
	
}
