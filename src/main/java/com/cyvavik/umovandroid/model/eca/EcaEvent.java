/*
 * Mutable bean for an event record. Each value is stored and returned through a getter and setter
 * pair, with no defaults other than Java's and no validation.
 */
package com.cyvavik.umovandroid.model.eca;

public class EcaEvent {
	private long id;
	private String description;
	private long platformEventId;
	/**
	 * Plain int codes that default to 0. This class gives no meaning to their values.
	 */
	private int executionType;
	private boolean showMessage;
	private int numericComplement1;


	public void setId(long id){
		this.id = id;
	}
	public long getId()	{
		return this.id;
	}
	public void setDescription(String description){
		this.description = description;
	}
	public String getDescription()	{
		return this.description;
	}
	/**
	 * The accessor names say EventPlatform while the field is platformEventId. Both refer to the
	 * same value.
	 */
	public void setEventPlatformId(long id){
		this.platformEventId = id;
	}
	public long getEventPlatformId() {
		return this.platformEventId;
	}
	
	public void setExecutionType(int executionType) {
		this.executionType = executionType;
	}
	public int getExecutionType() {
		return this.executionType;
	}
	
	/**
	 * Primitive, so an event that is never configured does not show a message.
	 */
	public void setShowMessage(boolean show) {
		this.showMessage = show;
	}
	public boolean isShowMessage() {
		return this.showMessage;
	}
	
	public int getNumericComplement1() {
		return numericComplement1;
	}
	
	public void setNumericComplement1(int numericComplement1) {
		this.numericComplement1 = numericComplement1;
	}
}
