/*
 * Holds a task id and a location id with plain accessors; both are 0 until set.
 */
package com.cyvavik.umovandroid.model;

public class DeletedTask {

	private long taskId;
	private long locationId;

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public long getLocationId() {
		return locationId;
	}

	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}

}
