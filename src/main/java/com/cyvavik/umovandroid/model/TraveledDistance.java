package com.cyvavik.umovandroid.model;

/**
 * Keeps a running total of distance together with the last coordinate and its date, an active flag
 * and the first activity history id of the day. A caller is expected to add new distances to
 * sumOfDistances and move the last coordinate forward, since the class only stores values.
 */
public class TraveledDistance {

	private double sumOfDistances;
	private double lastLatitude;
	private double lastLongitude;
	private String dateLastGeocoordinate;
	private boolean active;
	private long firstActivityHistoricalIdOfDay;

	/**
	 * A fresh instance reports latitude and longitude 0, which is also a real coordinate. The date
	 * text starts empty, the sum starts at 0 and active starts false.
	 */
	public TraveledDistance() {
		super();
		this.lastLatitude = 0;
		this.lastLongitude = 0;
		this.dateLastGeocoordinate = "";
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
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

	public String getDateLastGeocoordinate() {
		return dateLastGeocoordinate;
	}

	public void setDateLastGeocoordinate(String dateLastGeocoordinate) {
		this.dateLastGeocoordinate = dateLastGeocoordinate;
	}

	public double getSumOfDistances() {
		return sumOfDistances;
	}

	/**
	 * Replaces the total rather than adding to it, so the caller must pass the sum it already
	 * worked out.
	 */
	public void setSumOfDistances(double sumOfDistances) {
		this.sumOfDistances = sumOfDistances;
	}

	public long getFirstActivityHistoricalIdOfDay() {
		return firstActivityHistoricalIdOfDay;
	}

	public void setFirstActivityHistoricalIdOfDay(long firstActivityHistoricalIdOfDay) {
		this.firstActivityHistoricalIdOfDay = firstActivityHistoricalIdOfDay;
	}

}
