package br.com.fenvilix;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Registers the device's messaging token and tells the app, by the local broadcast
 * action.REGISTRATION_RESULT, with the device info.
 */
final class ActionPushSubscribe {

    static final String EXTRA_DEVICE_INFO = "extra.EXTRA_DEVICE_INFO";

    private ActionPushSubscribe() {
    }

    static void sendRegistrationToServer(Context context, String deviceId) {
        // Without a token there is nothing to register
        if (deviceId == null || deviceId.length() == 0) {
            return;
        }
        context.getSharedPreferences(Fenvilix.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(Fenvilix.PREF_TOKEN, deviceId).apply();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action.REGISTRATION_RESULT")
                .putExtra(EXTRA_DEVICE_INFO, new FenvilixDeviceInfo(context, deviceId)));
    }
}
