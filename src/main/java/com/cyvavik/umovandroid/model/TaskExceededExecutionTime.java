package com.cyvavik.umovandroid.model;

/**
 * Records for one task id a date-time text and whether its time was already exceeded. The
 * date-time starts as an empty string and the flag starts as false.
 */
public class TaskExceededExecutionTime {

	private long taskId;
	/**
	 * Kept as text with no format enforced here.
	 */
	private String dateAndTime;
	private boolean timeAlreadyExceeded;

	public TaskExceededExecutionTime() {
		super();
		this.dateAndTime = "";
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public String getDateAndTime() {
		return dateAndTime;
	}

	public void setDateAndTime(String dateAndTime) {
		this.dateAndTime = dateAndTime;
	}

	public boolean isTimeAlreadyExceeded() {
		return timeAlreadyExceeded;
	}

	public void setTimeAlreadyExceeded(boolean timeAlreadyExceeded) {
		this.timeAlreadyExceeded = timeAlreadyExceeded;
	}

}
