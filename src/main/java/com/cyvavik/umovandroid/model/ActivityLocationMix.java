package com.cyvavik.umovandroid.model;

/**
 * Plain holder linking an activity task, a location and a mix by id. All ids start at 0 and the
 * setters accept any value.
 */
public class ActivityLocationMix {

	private long id;
	private long activityTaskId;
	private long locationId;
	private long mixId;
	
	
	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * @return the activityTaskId
	 */
	public long getActivityTaskId() {
		return activityTaskId;
	}
	/**
	 * @param activityTaskId the activityTaskId to set
	 */
	public void setActivityTaskId(long activityTaskId) {
		this.activityTaskId = activityTaskId;
	}
	/**
	 * @return the locationId
	 */
	public long getLocationId() {
		return locationId;
	}
	/**
	 * @param locationId the locationId to set
	 */
	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}
	/**
	 * @return the mixId
	 */
	public long getMixId() {
		return mixId;
	}
	/**
	 * @param mixId the mixId to set
	 */
	public void setMixId(long mixId) {
		this.mixId = mixId;
	}
	
	
}
