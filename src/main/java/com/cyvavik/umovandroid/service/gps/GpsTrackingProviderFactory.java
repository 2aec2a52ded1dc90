package com.cyvavik.umovandroid.service.gps;

import android.content.Context;

import com.cyvavik.umovandroid.service.FeatureToggleService;

/**
 * Gives the one tracking provider of the app: Google Play services when the feature toggle asks
 * for it on tracking, the Android location manager otherwise. When the toggle changes, the old
 * provider's updates are removed before the other one is handed out.
 */
public class GpsTrackingProviderFactory {

    private static GpsTrackingProvider instance;

    private GpsTrackingProviderFactory() {
    }

    public static synchronized GpsTrackingProvider getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        boolean useGooglePlayServices = new FeatureToggleService(appContext).getFeatureToggle().isGetGeocoordinatesFromGooglePlayServicesOnTracking();

        if (instance != null && (instance instanceof GooglePlayServicesGpsTrackingProvider) != useGooglePlayServices) {
            instance.removeUpdates();
            instance = null;
        }

        if (instance == null) {
            instance = useGooglePlayServices
                    ? new GooglePlayServicesGpsTrackingProvider(appContext)
                    : new LocationManagerGpsTrackingProvider(appContext);
        }
        return instance;
    }
}
