/*
 * Holds one log entry as a category, a content text and a date text with plain accessors; nothing
 * here checks or formats the values, so date keeps whatever string the caller sets.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.umovandroid.type.UMovTroublesOnExecutionLogCategory;

/**
 * One entry of the troubles-on-execution log, written as JSON.
 */
public class UMovTroublesOnExecutionLog {

	private UMovTroublesOnExecutionLogCategory category;
	private String content;
	private String date;

	public UMovTroublesOnExecutionLogCategory getCategory() {
		return category;
	}

	public void setCategory(UMovTroublesOnExecutionLogCategory category) {
		this.category = category;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
