/*
 * Builds sync options for receiving the default route, setting the route id from settings when one
 * is configured.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.model.SettingsProperties;
import com.cyvavik.umovandroid.model.sync.SyncOptions;

public class SyncOptionsService extends Service {

    private SettingsPropertiesService settingsPropertiesService;

    public SyncOptionsService(Context context) {
        super(context);

        this.settingsPropertiesService = new SettingsPropertiesService(context);
    }

    public SyncOptions createSyncOptionForReceiveDefaultRoute() {
        SyncOptions syncOptions = new SyncOptions();

        SettingsProperties settingsProperties = this.settingsPropertiesService.getSettingsProperties();
        String routeId = settingsProperties.getDefaultRouteId();

        // A null or empty route id leaves the options without a route; a non-numeric value throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(routeId)) {
            syncOptions.setRouteId(Long.parseLong(routeId));
        }

        return syncOptions;
    }
}
