/*
 * Records one captured coordinate with its date, hour, identifier, task references and device
 * state, as a mutable bean that extends BaseEntity and implements AutoIncrementIndex. It holds two
 * coordinate pairs, latitude/longitude and locationLatitude/locationLongitude, set independently.
 * getKey builds a text key from the date, hour, identifier and the first pair.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.umovandroid.model.interfaces.AutoIncrementIndex;

public class GeoPositionHistorical extends BaseEntity implements AutoIncrementIndex {

    private static final long serialVersionUID= 1L;

    /**
     * The primary coordinate pair, stored as primitives that default to 0. getKey uses this pair,
     * not locationLatitude and locationLongitude.
     */
    private double latitude;

    private double longitude;

    private long taskId;

    /**
     * date, hour, identifier, observation and provider start as "" so that getKey does not
     * concatenate "null" for them unless they are explicitly set to null.
     */
    private String date = "";

    private String hour = "";

    private int action;

    private String identifier = "";

    private long activityTaskId;

    private String observation = "";

    private boolean activityComplete;

    private boolean onGoing;

    private String provider = "";

    /**
     * These device-state values are Integer wrappers, so null means not recorded. That differs
     * from the primitive fields, which always default to 0 or false.
     */
    private Integer hasGPS;

    private Integer gpsEnabled;

    private Integer networkEnabled;

    private Integer phoneBatteryLevel;

    private Integer numberOfRetries;

    private boolean activitySynchronized;

    private long precision;

    private double distanceLastGeocoordinate;

    private double distanceLastExecution;

    /**
     * A second coordinate pair kept apart from latitude and longitude. Nothing in this class
     * copies or compares the two pairs.
     */
    private double locationLatitude;

    private double locationLongitude;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLocationLatitude() {
        return locationLatitude;
    }

    public void setLocationLatitude(double latitude) {
        this.locationLatitude = latitude;
    }

    public double getLocationLongitude() {
        return locationLongitude;
    }

    public void setLocationLongitude(double longitude) {
        this.locationLongitude = longitude;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getHour() {
        return hour;
    }

    public void setActivityTaskId(long activityTaskId) {
        this.activityTaskId = activityTaskId;
    }

    public long getActivityTaskId() {
        return activityTaskId;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public String getObservation() {
        return observation;
    }

    public void setActivityComplete(boolean activityComplete) {
        this.activityComplete = activityComplete;
    }

    public boolean isActivityComplete() {
        return activityComplete;
    }

    public void setOnGoing(boolean onGoing) {
        this.onGoing = onGoing;
    }

    public boolean isOnGoing() {
        return onGoing;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public Integer getHasGPS() {
        return hasGPS;
    }

    public void setHasGPS(Integer hasGPS) {
        this.hasGPS = hasGPS;
    }

    public Integer getGpsEnabled() {
        return gpsEnabled;
    }

    public void setGpsEnabled(Integer gpsEnabled) {
        this.gpsEnabled = gpsEnabled;
    }

    public Integer getNetworkEnabled() {
        return networkEnabled;
    }

    public void setNetworkEnabled(Integer networkEnabled) {
        this.networkEnabled = networkEnabled;
    }

    public Integer getPhoneBatteryLevel() {
        return phoneBatteryLevel;
    }

    public void setPhoneBatteryLevel(Integer phoneBatteryLevel) {
        this.phoneBatteryLevel = phoneBatteryLevel;
    }

    public Integer getNumberOfRetries() {
        return numberOfRetries;
    }

    public void setNumberOfRetries(Integer numberOfRetries) {
        this.numberOfRetries = numberOfRetries;
    }

    public boolean isActivitySynchronized() {
        return activitySynchronized;
    }

    public void setActivitySynchronized(boolean activitySynchronized) {
        this.activitySynchronized = activitySynchronized;
    }

    public long getPrecision() {
        return precision;
    }

    public void setPrecision(long precision) {
        this.precision = precision;
    }

    /**
     * Obtêm a chave do registro.
     *
     * A chave é obtida a partir dos campos de data, hora, identificador e latitude/longitude.
     */
    public String getKey() {
        // Plain concatenation with no separators, and the doubles use Java's string conversion.
        // For example, date "D", hour "H", identifier "X", latitude -30.5 and longitude -51.25
        // give "DHX-30.5-51.25".
        return getDate() + getHour() + getIdentifier() + getLatitude() + getLongitude();
    }
    
    public double getDistanceLastGeocoordinate() {
        return distanceLastGeocoordinate;
    }
    /**
     * The parameter name differs, but the value goes into distanceLastGeocoordinate.
     */
    public void setDistanceLastGeocoordinate(double latitudeLongitudeDistance) {
        this.distanceLastGeocoordinate = latitudeLongitudeDistance;
    }
    
    public double getDistanceLastExecution() {
        return distanceLastExecution;
    }
    /**
     * The parameter name differs, but the value goes into distanceLastExecution.
     */
    public void setDistanceLastExecution(double latitudeLongitudeDistance) {
        this.distanceLastExecution = latitudeLongitudeDistance;
    }
}
