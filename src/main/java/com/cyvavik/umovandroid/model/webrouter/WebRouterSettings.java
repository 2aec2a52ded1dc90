/*
 * Holds web router settings: int codes for route type, transport type, origin and destination, two
 * permission flags, and a schedule origin id.
 */
package com.cyvavik.umovandroid.model.webrouter;

public class WebRouterSettings {

    /**
     * These four int codes are stored exactly as set. Nothing here gives them a meaning or limits
     * their range, and each defaults to 0.
     */
    private int routeType;
    private int transportType;
    private int origin;
    private int destination;
    /**
     * Both flags default to false until their setters are called.
     */
    private boolean allowManualEdit;
    private boolean allowGoogleRouting;
    /**
     * Defaults to 0 until set; plain value with no link checked against any WebRouterSchedule id.
     */
    private long scheduleOriginId;

    public int getRouteType() {
        return routeType;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public int getTransportType() {
        return transportType;
    }

    public void setTransportType(int transportType) {
        this.transportType = transportType;
    }

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public int getDestination() {
        return destination;
    }

    public void setDestination(int destination) {
        this.destination = destination;
    }

    public boolean isAllowManualEdit() {
        return allowManualEdit;
    }

    public void setAllowManualEdit(boolean allowManualEdit) {
        this.allowManualEdit = allowManualEdit;
    }

    public boolean isAllowGoogleRouting() {
        return allowGoogleRouting;
    }

    public void setAllowGoogleRouting(boolean allowGoogleRouting) {
        this.allowGoogleRouting = allowGoogleRouting;
    }

    public long getScheduleOriginId() {
        return scheduleOriginId;
    }

    public void setScheduleOriginId(long scheduleOriginId) {
        this.scheduleOriginId = scheduleOriginId;
    }
}
