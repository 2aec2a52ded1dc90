package com.cyvavik.umovandroid.model;

/**
 * Joins one task id with one item id under its own record id, all three 0 until their setters are
 * called.
 */
public class TaskItem {

	private long id;
	private long taskId;
	private long itemId;

	public TaskItem() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

}
