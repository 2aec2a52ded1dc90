/*
 * Keeps a latitude and longitude pair as nullable Doubles, filled either directly or by parsing
 * text of the form "lat,lon". A pair counts as valid only when both parts are present, and
 * toString writes "lat,lon" only in that case, otherwise "".
 */
package com.cyvavik.umovandroid.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * Trata a posição no mapa composta por latitude e longitude, uma ou ambas podem ser nulas<br>
 *
 */
public class GeoPosition {

    /**
     * Latitude
     */
    private Double latitude;

    /**
     * Longitude
     */
    private Double longitude;

    public GeoPosition () {
    }

    /**
     * A string that does not parse leaves both coordinates null, so isValid reports false.
     */
    public GeoPosition (String coordinates) {
        setCoordinates(coordinates);
    }

    @Override
    public String toString() {
        if (isValid()) {
            return latitude.toString() + "," + longitude.toString();
        }
        return "";
    }
    
    public boolean isValid() {
        return latitude != null && longitude != null;
    }
    
    public void setCoordinates(Double latitude, Double longitude) {
        setLatitute (latitude);
        setLongitude(longitude);
    }

    public void setCoordinates (String coordinates) {

        // The whole string must match: an optional minus, digits, an optional dot and decimals, a
        // comma, then at most one space. For example, "-30.03, -51.2" gives -30.03 and -51.2,
        // while ".5,1" and " 1,2" fail and clear both values.
        Pattern pattern = Pattern.compile("(-?\\d+\\.?\\d*), ?(-?\\d+\\.?\\d*)");
        Matcher matcher = pattern.matcher(coordinates);
        
        if (matcher.matches()) {
            try {
                setCoordinates(Double.valueOf(matcher.group(1)), Double.valueOf(matcher.group(2)));
            } catch (NumberFormatException numberFormatException) {
                setCoordinates(null, null);
            }
        } else {
            setCoordinates(null, null);
        }
    }

    
    public Double getLatitute() {
        return latitude;
    }

    public void setLatitute (Double latitude) {
        this.latitude = latitude;
    }

    
    
    public Double getLongitude() {
        return longitude;
    }
    
    public void setLongitude (Double longitude) {
        this.longitude = longitude;
    }
}
