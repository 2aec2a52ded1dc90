package br.com.fenvilix;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Saves the package names of the apps installed on the device in the SDK's preferences.
 */
final class ActionGetAppList {

    static final String PREF_APPS = "apps";

    private ActionGetAppList() {
    }

    static void handleActionSaveAppsListState(Context context) {
        Set<String> apps = new HashSet<String>();
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            apps.add(app.packageName);
        }
        context.getSharedPreferences(Fenvilix.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putStringSet(PREF_APPS, apps).apply();
    }
}
