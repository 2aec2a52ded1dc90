/*
 * Feeds the base provider's onLocationChanged from the platform LocationManager. requestUpdates
 * registers one shared listener for each of the GPS and network providers the device reports, and
 * stopUpdates unregisters that listener from both at once.
 */
package com.cyvavik.umovandroid.service.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Tracking through the Android location manager, from the GPS and the network providers that are
 * present on the device.
 */
public class LocationManagerGpsTrackingProvider extends GpsTrackingProvider {

    private final LocationManager locationManager;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Both providers report to this one listener, so the fix's own provider name is passed
            // along with it.
            LocationManagerGpsTrackingProvider.this.onLocationChanged(location, location.getProvider());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationManagerGpsTrackingProvider(Context context) {
        super(context);
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void requestUpdates(long minTimeMillis, float minDistanceMeters) throws SecurityException {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // getAllProviders also lists disabled providers, so this check skips only a provider
            // the device lacks entirely. A disabled one is still registered.
            if (locationManager.getAllProviders().contains(provider)) {
                // Passing the main looper makes the callbacks arrive on the main thread, whatever
                // thread calls requestUpdates.
                locationManager.requestLocationUpdates(provider, minTimeMillis, minDistanceMeters, locationListener, Looper.getMainLooper());
            }
        }
    }

    @Override
    protected void stopUpdates() {
        // The same listener object was registered for both providers, so this one call removes it
        // from each of them.
        locationManager.removeUpdates(locationListener);
    }
}
