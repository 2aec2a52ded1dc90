/*
 * Plain mutable holder for a new task confirmation: location and task type ids, an activities list
 * kept as one string, a sync counter, start and end dates and an observation. It has no behaviour
 * beyond its accessors.
 */
package com.cyvavik.umovandroid.model;

import java.util.Date;

public class NewTaskConfirmation {
	private long locationId;
	/**
	 * Defaults to an empty string, so getActivitiesList returns "" rather than null before any
	 * set; observation has no default and starts null.
	 */
	private String activitiesList = "";
	private long syncCounter;
	/**
	 * Both Date fields are stored and returned as the same object, so a caller that changes the
	 * Date changes what this holder reports.
	 */
	private Date startDate;
	private Date endDate;
	private String observation;
	private long taskTypeId;
	
	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}
	public long getLocationId() {
		return locationId;
	}
	

	public void setActivitiesList(String activitiesList) {
		this.activitiesList = activitiesList;
	}
	public String getActivitiesList() {
		return activitiesList;
	}
	
	public long getSyncCounter() {
		return syncCounter;
	}
	public void setSyncCounter(long syncCounter) {
		this.syncCounter = syncCounter;
	}
	
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	
	public String getObservation() {
		return observation;
	}
	public void setObservation(String observation) {
		this.observation = observation;
	}
	
	public long getTaskTypeId() {
		return taskTypeId;
	}
	public void setTaskTypeId(long taskTypeId) {
		this.taskTypeId = taskTypeId;
	}
}
