/*
 * Geocodes one free-text address off the main thread and turns each platform Address found into a
 * UMovAddress.
 */
package com.cyvavik.umovandroid.component.address;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class GeocoderAsyncTaskByAddress extends AsyncTask<String, Void, List<UMovAddress>> {

    private Geocoder geocoder;

    public GeocoderAsyncTaskByAddress(Context context){
        this.geocoder = new Geocoder(context);
    }

    @Override
    protected List<UMovAddress> doInBackground(String... params) {
        // Only the first string passed to execute is used.
        return getAddresses(params[0]);
    }

    private List<UMovAddress> getAddresses(String address) {
        try {
            // At most five matches are requested. No match, or any error thrown, yields null
            // rather than an empty list, so callers must check for null.
            List<Address> foundAddresses = geocoder.getFromLocationName(address, 5);

            if(foundAddresses == null || foundAddresses.isEmpty()){
                return null;
            }

            List<UMovAddress> addresses = new ArrayList<UMovAddress>(foundAddresses.size());

            for (Address a : foundAddresses) {
                addresses.add(new UMovAddress(a));
            }

            return addresses;
        } catch (Throwable e) {

        }

        return null;
    }
    
}
