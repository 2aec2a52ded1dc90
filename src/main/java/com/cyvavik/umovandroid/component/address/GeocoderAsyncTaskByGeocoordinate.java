/*
 * Reverse geocodes a latitude and longitude off the main thread into the single nearest
 * UMovAddress.
 */
package com.cyvavik.umovandroid.component.address;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.util.List;

public class GeocoderAsyncTaskByGeocoordinate extends AsyncTask<Double, Void, UMovAddress> {

    private Geocoder geocoder;

    public GeocoderAsyncTaskByGeocoordinate(Context context){
        this.geocoder = new Geocoder(context);
    }

    @Override
    protected UMovAddress doInBackground(Double... params) {
        return getAddress(params);
    }

    private UMovAddress getAddress(Double[] location) {
        try {
            // execute must get latitude first and longitude second. An empty result makes get(0)
            // throw, which, like any other error, returns null.
            List<Address> addresses = geocoder.getFromLocation(location[0], location[1], 1);

            return new UMovAddress(addresses.get(0));
        } catch (Throwable e) {

        }

        return null;
    }

}
