/*
 * Describes a capture window for one day-of-week type as start and end time strings. It converts
 * those strings to Date through DateFormatter on each request. The id is assigned through the
 * AutoIncrementIndex setter.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.interfaces.AutoIncrementIndex;
import com.cyvavik.umovandroid.type.GeocoordinateCapturePolicyDayOfWeekType;

import java.util.Date;

public class GeocoordinateCapturePolicy implements AutoIncrementIndex {

    private long id;

    private GeocoordinateCapturePolicyDayOfWeekType geocoordinateCapturePolicyDayOfWeekType;

    private String startTime;

    private String endTime;

    @Override
    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public GeocoordinateCapturePolicyDayOfWeekType getGeocoordinateCapturePolicyDayOfWeekType() {
        return geocoordinateCapturePolicyDayOfWeekType;
    }

    public void setGeocoordinateCapturePolicyDayOfWeekType(GeocoordinateCapturePolicyDayOfWeekType geocoordinateCapturePolicyDayOfWeekType) {
        this.geocoordinateCapturePolicyDayOfWeekType = geocoordinateCapturePolicyDayOfWeekType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Date getStartTimeAsDate() {
        return getAsDate(getStartTime());
    }

    public Date getEndTimeAsDate() {
        return getAsDate(getEndTime());
    }

    /**
     * Builds a new DateFormatter on every call. Any exception during conversion, including from a
     * null time string, is swallowed, and the method returns null. Callers of the two Date getters
     * must therefore handle null.
     */
    private Date getAsDate(String time) {
        Date result = null;
        try {
            result = new DateFormatter().convertStringDBFormatToDate(time, false, true);
        } catch (Exception e) {
        }
        return result;
    }
}
