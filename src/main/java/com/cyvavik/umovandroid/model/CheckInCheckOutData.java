package com.cyvavik.umovandroid.model;

/**
 * State of the check-in/check-out task in progress, identified by taskId. The coordinates default
 * to 0.0, which is itself a valid position, so a zero value alone cannot show that nothing was
 * captured.
 */
public class CheckInCheckOutData {

	/**
	 * A tarefa de check-in/check-out que está sendo executado.
	 */
	private long taskId;
	
	/**
	 * Última latitude capturada em tarefa checkin-checkout.
	 */
	private double lastLatitude;
	
	/**
	 * Última longitude capturada em tarefa checkin-checkout.
	 */
	private double lastLongitude;
	
	/**
	 * Distância acumulada desde o início da tarefa.
	 */
	private double distance;
	
	/**
	 * Data de início da tarefa checkin-checkout.
	 */
	private String startDate;
	
	/**
	 * Hora de início da tarefa checkin-checkout.
	 */
	private String startTime;

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public double getLastLatitude() {
		return lastLatitude;
	}

	public void setLastLatitude(double lastLatitude) {
		this.lastLatitude = lastLatitude;
	}

	public double getLastLongitude() {
		return lastLongitude;
	}

	public void setLastLongitude(double lastLongitude) {
		this.lastLongitude = lastLongitude;
	}

	public double getDistance() {
		return distance;
	}

	/**
	 * Replaces the stored total rather than adding to it. The caller must add each new leg to
	 * getDistance() before setting it.
	 */
	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	
	
	
}
