package br.com.fenvilix;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named circle (GEOZONE row): centre latitude/longitude and radius in metres.
 */
class Geozone {

    String alias;
    double lat;
    double lng;
    double radius;

    // Columns in GeozoneDAO's order: ALIAS, LAT, LNG, RADIUS
    Geozone(Cursor cursor) {
        alias = cursor.getString(0);
        lat = cursor.getDouble(1);
        lng = cursor.getDouble(2);
        radius = cursor.getDouble(3);
    }

    /**
     * The JSON object GeozoneDAO.listAllToJSONString joins into its array.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("alias", alias);
            json.put("lat", lat);
            json.put("lng", lng);
            json.put("radius", radius);
        } catch (JSONException e) {
            // Only thrown for NaN or infinite numbers
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
