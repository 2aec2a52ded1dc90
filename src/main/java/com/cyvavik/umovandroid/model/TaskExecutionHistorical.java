package com.cyvavik.umovandroid.model;

/**
 * Describes one execution history entry of a task as a BaseEntity: which task, what type of entry,
 * when, at which sync counter and whether it is completed. It can also link to an activity history
 * id and mark the entry as run in the background.
 */
public class TaskExecutionHistorical extends BaseEntity {

	/**
	 * Fixed at 1 so the serialized form keeps the same version id as long as it stays unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private long taskId = 0;
	/**
	 * A plain int code with no range check here; it defaults to 0.
	 */
	private int historicalType = 0;
	/**
	 * Starts as an empty string so getDateAndTime never returns null unless a caller sets null.
	 */
	private String dateAndTime = "";
	/**
	 * No initializer, so it starts at 0 like activityHistoricalId and backgroundExecution starts
	 * false.
	 */
	private long syncCounter;
	private boolean completed = false;
	private long activityHistoricalId;
	private boolean backgroundExecution;

	public TaskExecutionHistorical() {
		super();
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setHistoricalType(int historicalType) {
		this.historicalType = historicalType;
	}

	public int getHistoricalType() {
		return historicalType;
	}

	public void setDateAndTime(String dateAndTime) {
		this.dateAndTime = dateAndTime;
	}

	public String getDateAndTime() {
		return dateAndTime;
	}

	public void setSyncCounter(long syncCounter) {
		this.syncCounter = syncCounter;
	}

	public long getSyncCounter() {
		return syncCounter;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public boolean isCompleted() {
		return completed;
	}

	public long getActivityHistoricalId() {
		return activityHistoricalId;
	}

	public void setActivityHistoricalId(long activityHistoricalId) {
		this.activityHistoricalId = activityHistoricalId;
	}

	public boolean isBackgroundExecution() {
		return backgroundExecution;
	}

	public void setBackgroundExecution(boolean backgroundExecution) {
		this.backgroundExecution = backgroundExecution;
	}

}
