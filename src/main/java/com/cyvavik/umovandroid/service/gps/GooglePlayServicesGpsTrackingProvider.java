/*
 * Implements the tracking provider's start and stop hooks with the fused location client.
 * requestUpdates registers one shared callback for high-accuracy updates on the main looper, and
 * stopUpdates unregisters that same callback. Every delivered position goes to the base class
 * onLocationChanged, labeled as coming from Google Play Services.
 */
package com.cyvavik.umovandroid.service.gps;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * Tracking through the fused location provider of Google Play services.
 */
public class GooglePlayServicesGpsTrackingProvider extends GpsTrackingProvider {

    private final FusedLocationProviderClient locationClient;

    /**
     * A single callback instance lives as long as the provider, so removeLocationUpdates can match
     * the earlier registration and cancel it.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult != null) {
                // One result can carry several batched positions, and each is handled in order.
                for (Location location : locationResult.getLocations()) {
                    onLocationChanged(location, "Google Play Services");
                }
            }
        }
    };

    public GooglePlayServicesGpsTrackingProvider(Context context) {
        super(context);
        this.locationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    @Override
    protected void requestUpdates(long minTimeMillis, float minDistanceMeters) throws SecurityException {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(minTimeMillis);
        // Setting the fastest interval equal to the interval keeps updates from arriving more
        // often than asked, even when other clients request faster ones.
        locationRequest.setFastestInterval(minTimeMillis);
        locationRequest.setSmallestDisplacement(minDistanceMeters);

        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    @Override
    protected void stopUpdates() {
        locationClient.removeLocationUpdates(locationCallback);
    }
}
