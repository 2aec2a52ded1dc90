package com.cyvavik.umovandroid.model;

/**
 * Pairs a task's current id with the new id it should take, both 0 until set.
 */
public class TaskIdChange {

	private long currentId;
	private long newId;

	public void setCurrentId(long id) {
		this.currentId = id;
	}

	public long getCurrentId() {
		return currentId;
	}

	public void setNewId(long taskId) {
		this.newId = taskId;
	}

	public long getNewId() {
		return newId;
	}

}
