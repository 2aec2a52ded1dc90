/*
 * Keeps the three answer strings shown for a section field on an item list, each defaulting to an
 * empty string, plus two flags that mark the edit-text and logic answers as changed.
 */
package com.cyvavik.umovandroid.model;

public class SectionFieldAnswersOnListItems {
	private String readOnlyAnswer = "";
	private String editTextAnswer = "";
	private String logicAnswer = "";
	/**
	 * These flags are set on their own; the answer text setters never touch them.
	 */
	private boolean editTextAnswerChanged;
	private boolean logicAnswerChanged;
	
	public String getReadOnlyAnswer() {
		return this.readOnlyAnswer;
	}
	public void setReadOnlyAnswer(String readOnlyAnswer) {
		this.readOnlyAnswer = readOnlyAnswer;
	}
	public String getEditTextAnswer() {
		return this.editTextAnswer;
	}
	public void setEditTextAnswer(String editTextAnswer) {
		this.editTextAnswer = editTextAnswer;
	}
	public String getLogicAnswer() {
		return this.logicAnswer;
	}
	public void setLogicAnswer(String logicAnswer) {
		this.logicAnswer = logicAnswer;
	}	
	public boolean isEditTextAnswerChanged() {
		return this.editTextAnswerChanged;
	}
	public void setEditTextAnswerChanged(boolean editTextAnswerChanged) {
		this.editTextAnswerChanged = editTextAnswerChanged;
	}
	public boolean isLogicAnswerChanged() {
		return logicAnswerChanged;
	}
	public void setLogicAnswerChanged(boolean logicAnswerChanged) {
		this.logicAnswerChanged = logicAnswerChanged;
	}
	
	/**
	 * True when either editable answer is flagged; the read-only answer has no flag and never
	 * counts.
	 */
	public boolean editableFieldsAnswerWasChanged(){
		return (this.isEditTextAnswerChanged() || this.isLogicAnswerChanged());
	}
	
}
