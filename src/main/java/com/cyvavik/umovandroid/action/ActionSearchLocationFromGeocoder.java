/*
 * Resolves either a free-text address or a latitude/longitude pair through the platform Geocoder,
 * asking for at most one result, and writes the first match to the log. Nothing is stored or
 * returned to the action chain.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.util.List;

/**
 * Looks up the stored address or coordinates with the platform Geocoder and logs the first address found.
 */
public class ActionSearchLocationFromGeocoder extends LinkedAction {
    private String address;
    private double latitude;
    private double longitude;


    public ActionSearchLocationFromGeocoder(Activity activity, String address) {
        super(activity, true);
        this.address = address;
    }

    public ActionSearchLocationFromGeocoder(Activity activity, double latitude, double longitude) {
        // Delegating with a null address makes doAction choose the coordinate lookup, since a
        // non-null address selects the name lookup.
        this(activity, null);

        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void doAction() {

        try {
            Geocoder geocoder = new Geocoder(getActivity());
            List<Address> addresses = address != null
                    ? geocoder.getFromLocationName(address, 1)
                    : geocoder.getFromLocation(latitude, longitude, 1);
            // With maxResults set to 1, the list holds zero or one address, so only an empty list
            // skips the logging.
            if (addresses.size() > 0) {
                Log.i("TOSTRING: ", addresses.get(0).toString());
                Log.i("UMOVLOG", "Address: " + addresses.get(0).getAddressLine(0) + addresses.get(0).getAddressLine(1) + addresses.get(0).getAddressLine(2) + addresses.get(0).getAddressLine(3));
            }

        } catch (Exception e) {
            // Any exception from building or querying the Geocoder is printed and logged, so
            // doAction completes normally either way.
            e.printStackTrace();
            Log.i("UMOVLOG", "DEU EXCEPTION ! ");
        }


    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
