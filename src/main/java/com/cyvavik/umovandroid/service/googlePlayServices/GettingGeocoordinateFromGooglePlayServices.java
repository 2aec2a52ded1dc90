/*
 * Captures a single geocoordinate through the fused location provider and reports it to a
 * GeocoordinateCaptureCallback. loadGeocoordinates first reports progress and checks both location
 * permissions. It then builds a high-accuracy request and a callback that delivers the last
 * location or an error before unregistering itself. The request is posted to the main looper, so
 * registration happens later on the main thread, after loadGeocoordinates has returned.
 */
package com.cyvavik.umovandroid.service.googlePlayServices;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.cyvavik.umovandroid.component.GeocoordinateCaptureCallback;

public class GettingGeocoordinateFromGooglePlayServices {

    private GeocoordinateCaptureCallback captureCallback;
    private Context context;
    /**
     * Held in a field so that the anonymous callback can pass itself to removeLocationUpdates.
     */
    private LocationCallback locationCallback;

    public GettingGeocoordinateFromGooglePlayServices(Context context, GeocoordinateCaptureCallback captureCallback) {
        this.context = context;
        this.captureCallback = captureCallback;
    }

    public void loadGeocoordinates() {
        // Progress is signalled before the permission check. Unless both fine and coarse location
        // compare as PERMISSION_GRANTED, nothing is requested, and the callback gets progress
        // followed by a capture error.
        captureCallback.onCaptureProgress();
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            final FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(context);
            final LocationRequest locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    // A null result, or a null last location, is reported as a capture error.
                    if (locationResult == null || locationResult.getLastLocation() == null)
                        captureCallback.onCaptureError();
                    else
                        captureCallback.onCaptureSuccess(locationResult.getLastLocation());
                    // Updates keep arriving until they are removed, so unregistering after the
                    // first result limits this to one report per call.
                    locationClient.removeLocationUpdates(locationCallback);
                }
            };

            // Location updates are requested from the main thread's looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // run executes on the main thread, so Looper.myLooper() is the main looper
                        // and results arrive there. If a SecurityException is thrown, it is caught
                        // with no callback, so no success or error follows the progress signal.
                        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());

                    } catch (SecurityException se) {
                    }
                }
            });
        } else {
            captureCallback.onCaptureError();
        }
    }

}
