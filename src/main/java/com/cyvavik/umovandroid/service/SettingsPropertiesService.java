/*
 * Serves one process-wide SettingsProperties object, loaded on the first request and shared by all
 * instances.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.model.SettingsProperties;

public class SettingsPropertiesService extends Service {

    private static SettingsProperties settingsProperties;

    public SettingsPropertiesService(Context context) {
        super(context);
    }

    public SettingsProperties getSettingsProperties() {

        // Locks on the class because the cached value is static, so concurrent first calls load it
        // only once.
        synchronized (SettingsPropertiesService.class) {
            if (settingsProperties == null) {
                settingsProperties = SettingsProperties.load();
            }

            return settingsProperties;
        }
    }



    /**
     * Reads the login setting from the shared cached properties.
     */
    public boolean isNotShowLoginScreen() {
        SettingsProperties theSettingsProperties = this.getSettingsProperties();

        return theSettingsProperties.getLoginSettings().getNotShowLoginScreen();
    }


}
