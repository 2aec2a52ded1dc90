/*
 * Holds one snapshot of device, telephony and connectivity details tied to an activity historical
 * record by activityHistoricalId, together with a moment code, a sync counter and a date-time
 * string. Every String field defaults to null here, unlike the "" defaults used in FieldHistorical
 * and GeoPositionHistorical.
 */
package com.cyvavik.umovandroid.model;

/**
 * Neither extends BaseEntity nor implements AutoIncrementIndex, so it keeps its own id field with
 * a plain getter and setter.
 */
public class InfoHistorical {

    private long id;

    /**
     * The same kind of key that FieldHistorical carries in its own activityHistoricalId field.
     */
    private long activityHistoricalId;

    private int moment;

    private String platformAPILevel;

    private String imsi;

    private String imei;

    /**
     * Stored as text, whereas GeoPositionHistorical keeps its battery level as an Integer.
     */
    private String batteryLevel;

    private String deviceSerialNumber;

    private String deviceManufacturer;

    private String deviceModel;

    private String phoneNumber;

    private String signalLevel;

    private long syncCounter;

    /**
     * A single string for date and time, while GeoPositionHistorical splits them into separate
     * date and hour fields.
     */
    private String dateAndTime;

    private String iccid;

    private String platformVersion;

    /**
     * gpsEnabled and networkEnabled are primitive booleans that default to false, so unlike the
     * Integer fields in GeoPositionHistorical they cannot record an unknown state.
     */
    private boolean gpsEnabled;

    private boolean networkEnabled;

    private String statusGooglePlayServices;

    public long getId( ) {
        return id;
    }

    public void setId( long id ) {
        this.id= id;
    }

    public long getActivityHistoricalId( ) {
        return activityHistoricalId;
    }

    public void setActivityHistoricalId( long activityHistoricalId ) {
        this.activityHistoricalId= activityHistoricalId;
    }

    public int getMoment( ) {
        return moment;
    }

    public void setMoment( int moment ) {
        this.moment= moment;
    }

    public String getPlatformAPILevel( ) {
        return platformAPILevel;
    }

    public void setPlatformAPILevel( String platformAPILevel ) {
        this.platformAPILevel= platformAPILevel;
    }

    public String getImsi( ) {
        return imsi;
    }

    public void setImsi( String imsi ) {
        this.imsi= imsi;
    }

    public String getImei( ) {
        return imei;
    }

    public void setImei( String imei ) {
        this.imei= imei;
    }

    public String getBatteryLevel( ) {
        return batteryLevel;
    }

    public void setBatteryLevel( String batteryLevel ) {
        this.batteryLevel= batteryLevel;
    }

    public String getDeviceSerialNumber( ) {
        return deviceSerialNumber;
    }

    public void setDeviceSerialNumber( String deviceSerialNumber ) {
        this.deviceSerialNumber= deviceSerialNumber;
    }

    public String getDeviceManufacturer( ) {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer( String deviceManufacturer ) {
        this.deviceManufacturer= deviceManufacturer;
    }

    public String getDeviceModel( ) {
        return deviceModel;
    }

    public void setDeviceModel( String deviceModel ) {
        this.deviceModel= deviceModel;
    }

    public String getPhoneNumber( ) {
        return phoneNumber;
    }

    public void setPhoneNumber( String phoneNumber ) {
        this.phoneNumber= phoneNumber;
    }

    public String getSignalLevel( ) {
        return signalLevel;
    }

    public void setSignalLevel( String signalLevel ) {
        this.signalLevel= signalLevel;
    }

    public long getSyncCounter( ) {
        return syncCounter;
    }

    public void setSyncCounter( long syncCounter ) {
        this.syncCounter= syncCounter;
    }

    public String getDateAndTime( ) {
        return dateAndTime;
    }

    public void setDateAndTime( String dateAndTime ) {
        this.dateAndTime= dateAndTime;
    }

    public String getIccid( ) {
        return iccid;
    }

    public void setIccid( String iccid ) {
        this.iccid= iccid;
    }

    public String getPlatformVersion( ) {
        return platformVersion;
    }

    public void setPlatformVersion( String platformVersion ) {
        this.platformVersion= platformVersion;
    }

    public boolean isGpsEnabled( ) {
        return gpsEnabled;
    }

    public void setGpsEnabled( boolean gpsEnabled ) {
        this.gpsEnabled= gpsEnabled;
    }

    public boolean isNetworkEnabled( ) {
        return networkEnabled;
    }

    public void setNetworkEnabled( boolean networkEnabled ) {
        this.networkEnabled= networkEnabled;
    }

    public String getStatusGooglePlayServices( ) {
        return statusGooglePlayServices;
    }

    public void setStatusGooglePlayServices( String statusGooglePlayServices ) {
        this.statusGooglePlayServices= statusGooglePlayServices;
    }
}
