/*
 * Holds the summary of one working journey as plain mutable fields, each read and written through
 * a getter and setter pair. Durations and timestamps are kept as strings, not parsed values. No
 * method computes one total from another or checks that they agree, so keeping the fields
 * consistent is up to whoever fills them.
 */
package com.cyvavik.umovandroid.model;

public class WorkingJourney {
	/**
	 * Shared default for the four duration fields. A journey that never gets a time reads as this
	 * zero string rather than null or empty.
	 */
	public static final String ZERO_HOUR = "00:00:00";
	private long taskId;
	private long clientId;
	private long agentId;
	/**
	 * The date fields start as empty strings, so their getters return non-null values unless a
	 * setter is passed null.
	 */
	private String date = "";
	private String dateHourFirstExecution = "";
	private String dateHourLastExecution = "";
	private String totalTaskTime = ZERO_HOUR;
	private String totalWorkedTime = ZERO_HOUR;
	private String totalNotWorkedTime = ZERO_HOUR;
	private String totalTimeWithoutExecution = ZERO_HOUR;
	/**
	 * Primitive fields that are never set stay at Java's defaults: 0.0 for the distance and 0 for
	 * the activity count.
	 */
	private double totalTraveledDistance;
	/**
	 * Also defaults to an empty string rather than null.
	 */
	private String negativeExecution = "";
	private int totalExecutedActivities;
	
	/**
	 * Does nothing, so every field keeps the initial value declared above until a setter replaces
	 * it.
	 */
	public WorkingJourney() {
		
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public long getClientId() {
		return clientId;
	}

	public void setClientId(long clientId) {
		this.clientId = clientId;
	}

	public long getAgentId() {
		return agentId;
	}

	public void setAgentId(long agentId) {
		this.agentId = agentId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDateHourFirstExecution() {
		return dateHourFirstExecution;
	}

	public void setDateHourFirstExecution(String dateHourFirstExecution) {
		this.dateHourFirstExecution = dateHourFirstExecution;
	}

	public String getDateHourLastExecution() {
		return dateHourLastExecution;
	}

	public void setDateHourLastExecution(String dateHourLastExecution) {
		this.dateHourLastExecution = dateHourLastExecution;
	}

	public String getTotalTaskTime() {
		return totalTaskTime;
	}

	/**
	 * Like every setter here, stores the string exactly as given with no format check. A caller
	 * can replace the zero default with null or with text of another shape.
	 */
	public void setTotalTaskTime(String totalTaskTime) {
		this.totalTaskTime = totalTaskTime;
	}

	public String getTotalWorkedTime() {
		return totalWorkedTime;
	}

	public void setTotalWorkedTime(String totalWorkedTime) {
		this.totalWorkedTime = totalWorkedTime;
	}

	public String getTotalNotWorkedTime() {
		return totalNotWorkedTime;
	}

	public void setTotalNotWorkedTime(String totalNotWorkedTime) {
		this.totalNotWorkedTime = totalNotWorkedTime;
	}

	public String getTotalTimeWithoutExecution() {
		return totalTimeWithoutExecution;
	}

	public void setTotalTimeWithoutExecution(String totalTimeWithoutExecution) {
		this.totalTimeWithoutExecution = totalTimeWithoutExecution;
	}

	public double getTotalTraveledDistance() {
		return totalTraveledDistance;
	}

	public void setTotalTraveledDistance(double totalTraveledDistance) {
		this.totalTraveledDistance = totalTraveledDistance;
	}

	public String getNegativeExecution() {
		return negativeExecution;
	}

	public void setNegativeExecution(String negativeExecution) {
		this.negativeExecution = negativeExecution;
	}

	public int getTotalExecutedActivities() {
		return totalExecutedActivities;
	}

	public void setTotalExecutedActivities(int totalExecutedActivities) {
		this.totalExecutedActivities = totalExecutedActivities;
	}

}
