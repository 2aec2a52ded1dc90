package com.cyvavik.umovandroid.model;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds the data shown in a GPS execution alert for one task and activity pair. Values are copied
 * from a Task and an ActivityTask when the object is built, and no setters exist afterwards.
 * equals compares all five values, while hashCode uses only the two ids.
 */
public class TaskGPSExecutionAlertData implements Serializable {

	private long taskId;
	private long activityId;
	private String taskDescription;
	private String activityDescription;
	private String locationAddress;

	/**
	 * Leaves both ids at 0 and all texts null, since nothing sets them after construction.
	 */
	public TaskGPSExecutionAlertData() {
		super();
	}

	public TaskGPSExecutionAlertData(Task task, ActivityTask activityTask) {
		this.taskId = task.getId();
		// The alert's task description comes from the task's location description and not from
		// Task.getDescription.
		this.taskDescription = task.getLocationDescription();
		this.activityId = activityTask.getId();
		this.activityDescription = activityTask.getDescription();
		this.locationAddress = task.getLocationAddress();
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof TaskGPSExecutionAlertData) {
			TaskGPSExecutionAlertData otherData = (TaskGPSExecutionAlertData) other;

			// StringUtils.equals treats two nulls as equal, so a pair built with the no-argument
			// constructor still equals another one built the same way.
			boolean equals =
				this.taskId == otherData.taskId
				&& this.activityId == otherData.activityId
				&& StringUtils.equals(this.taskDescription, otherData.taskDescription)
				&& StringUtils.equals(this.activityDescription, otherData.activityDescription)
				&& StringUtils.equals(this.locationAddress, otherData.locationAddress);
			return equals;
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Hashes only the ids, which keeps it consistent with equals because equal objects always
		// have equal ids. For example, taskId 5 and activityId 7 give 5 * 31 + 7 = 162.
		int result = (int) (taskId ^ (taskId >>> 32));
		result = 31 * result + (int) (activityId ^ (activityId >>> 32));
		return result;
	}

	public long getTaskId() {
		return taskId;
	}

	public long getActivityId() {
		return activityId;
	}

	public String getTaskDescription() {
		return taskDescription;
	}

	public String getActivityDescription() {
		return activityDescription;
	}

	public String getLocationAddress() {
		return locationAddress;
	}

}
