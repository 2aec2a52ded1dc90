/*
 * Carries one conversation message: its text, the id of the message it came from, a flag marking
 * it as a response, and its date and hour as text. Each accessor only reads or writes its field,
 * and nothing here checks or formats the values.
 */
package com.cyvavik.umovandroid.model;

public class ConversationMessage extends BaseEntity{

	private static final long serialVersionUID = 1L;

	private String message;
	private long messageOriginId;
	private boolean response;
	private String dateAndHour;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getMessageOriginId() {
		return messageOriginId;
	}

	public void setMessageOriginId(long messageOriginId) {
		this.messageOriginId = messageOriginId;
	}

	public boolean isResponse() {
		return response;
	}

	public void setResponse(boolean response) {
		this.response = response;
	}

	public String getDateAndHour() {
		return dateAndHour;
	}

	public void setDateAndHour(String dateAndHour) {
		this.dateAndHour = dateAndHour;
	}

}
