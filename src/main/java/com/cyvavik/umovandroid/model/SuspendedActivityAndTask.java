/*
 * Plain holder for five long ids: an activity, a task, and the section, item group and item
 * recorded as incompleted. Every id defaults to 0 until its setter is called, and the class does
 * no validation or cross-checking between them.
 */
package com.cyvavik.umovandroid.model;

public class SuspendedActivityAndTask {
	
	private long activityId;
	private long taskId;
	/**
	 * The three incompleted ids can be set independently of one another, and 0 is
	 * indistinguishable from an id that was never set.
	 */
	private long incompletedSectionId;
	private long incompletedItemGroupId;
	private long incompletedItemId;

	public long getActivityId() {
		return activityId;
	}

	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}
	
	public long getIncompletedSectionId() {
		return incompletedSectionId;
	}

	public void setIncompletedSectionId(long incompletedSectionId) {
		this.incompletedSectionId = incompletedSectionId;
	}

	public long getIncompletedItemId() {
		return incompletedItemId;
	}

	public void setIncompletedItemId(long incompletedItemId) {
		this.incompletedItemId = incompletedItemId;
	}

	public long getIncompletedItemGroupId() {
		return incompletedItemGroupId;
	}

	public void setIncompletedItemGroupId(long incompletedItemGroupId) {
		this.incompletedItemGroupId = incompletedItemGroupId;
	}
	
	
}
