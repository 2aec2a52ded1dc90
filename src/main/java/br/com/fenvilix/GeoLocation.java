package br.com.fenvilix;

import android.database.Cursor;

/**
 * One device position (LOCATION row): latitude, longitude and the time it was taken, in ms.
 */
class GeoLocation {

    double lat;
    double lng;
    long time;

    GeoLocation(double lat, double lng, long time) {
        this.lat = lat;
        this.lng = lng;
        this.time = time;
    }

    // Columns in GeoLocationDAO.listAll's order: LAT, LNG, TIME
    GeoLocation(Cursor cursor) {
        this(cursor.getDouble(0), cursor.getDouble(1), cursor.getLong(2));
    }
}
