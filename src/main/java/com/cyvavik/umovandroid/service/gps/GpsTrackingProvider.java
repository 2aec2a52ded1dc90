package com.cyvavik.umovandroid.service.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.content.ContextCompat;

import com.cyvavik.umovandroid.model.GeoPositionHistorical;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;
import com.cyvavik.umovandroid.service.GeocoordinateCapturePolicyService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskGPSExecutionService;
import com.cyvavik.umovandroid.service.TraveledDistanceService;
import com.cyvavik.umovandroid.service.UMovTroublesOnExecutionLogService;
import com.cyvavik.umovandroid.util.ValidateUtils;

/**
 * The agent's GPS tracking: while the system parameters ask for it (time interval in seconds
 * and/or distance interval in meters), the agent is logged and allowed, the capture policy allows
 * it and the location permission is granted, each position received is stored as a tracking
 * geoposition historical (action 2), counted in the traveled distance and checked against the
 * tasks' execution radius.
 */
public abstract class GpsTrackingProvider {

    /** Action of the geoposition historicals made by tracking. */
    public static final int TRACKING_ACTION = 2;

    private final Context context;

    private boolean requestingUpdates;

    public GpsTrackingProvider(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public boolean isRequestingUpdates() {
        return requestingUpdates;
    }

    /**
     * Starts the updates when tracking must run, otherwise stops them. Calling it again with
     * changed parameters restarts the updates with the new intervals.
     */
    public synchronized void manageGpsTracking() {
        if (mustTrack()) {
            SystemParameters systemParameters = new SystemParametersService(context).getSystemParameters();
            long minTimeMillis = Math.max(0, systemParameters.getGpsTrackingTimeInterval()) * 1000L;
            float minDistanceMeters = Math.max(0, systemParameters.getGpsTrackingDistanceInterval());

            removeUpdates();
            try {
                requestUpdates(minTimeMillis, minDistanceMeters);
                requestingUpdates = true;
            } catch (SecurityException e) {
                requestingUpdates = false;
            }
        } else {
            removeUpdates();
        }
    }

    public synchronized void removeUpdates() {
        if (requestingUpdates) {
            stopUpdates();
            requestingUpdates = false;
        }
    }

    protected boolean mustTrack() {
        if (!AgentService.isAgentLogged() || !hasLocationPermission()) {
            return false;
        }

        SystemParameters systemParameters = new SystemParametersService(context).getSystemParameters();
        return systemParameters.environmentHasGpsTracking()
                && new AgentService(context).agentCanGetGeocoordinatesFromTracking(systemParameters);
    }

    protected boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    protected abstract void requestUpdates(long minTimeMillis, float minDistanceMeters) throws SecurityException;

    protected abstract void stopUpdates();

    /**
     * Called by the providers for each position received.
     */
    protected void onLocationChanged(Location location, String provider) {
        if (location == null) {
            return;
        }

        try {
            // The capture policy is by day of week and time, so it is checked for each position.
            if (!new GeocoordinateCapturePolicyService(context).mustCaptureGeocoordinate()) {
                return;
            }

            PhoneParametersService phoneParametersService = new PhoneParametersService(context);
            boolean isUsingFakeGPS = ValidateUtils.instance.isUsingMockLocation(location, phoneParametersService);

            GeoPositionHistorical geoPositionHistorical = new GeoPositionHistorical();
            geoPositionHistorical.setAction(TRACKING_ACTION);
            geoPositionHistorical.setLatitude(location.getLatitude());
            geoPositionHistorical.setLongitude(location.getLongitude());
            geoPositionHistorical.setObservation("");
            geoPositionHistorical.setProvider(isUsingFakeGPS ? "Fake GPS" : provider);
            geoPositionHistorical.setOnGoing(false);
            geoPositionHistorical.setHasGPS(phoneParametersService.hasGPS() ? 1 : 0);
            geoPositionHistorical.setGpsEnabled(phoneParametersService.isGPSEnabled() ? 1 : 0);
            geoPositionHistorical.setNetworkEnabled(phoneParametersService.isNetworkEnabled() ? 1 : 0);
            geoPositionHistorical.setNumberOfRetries(1);
            geoPositionHistorical.setPrecision(Math.round(location.getAccuracy()));

            boolean isMoving = location.hasSpeed() && location.getSpeed() > 0;
            TraveledDistanceService.getInstance(context).onGetGeocoordinatesFromTracking(geoPositionHistorical, isMoving);
            new GeoPositionHistoricalService(context).createAndUpdateDateAndHour(geoPositionHistorical);

            new TaskGPSExecutionService(context).checkTasksExecutionRadius(location.getLatitude(), location.getLongitude());
        } catch (Throwable throwable) {
            new UMovTroublesOnExecutionLogService(context).saveErrorLogFile("Erro ao registrar geocoordenada de rastreamento: " + throwable.toString());
        }
    }
}
