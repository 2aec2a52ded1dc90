/*
 * Reads the stored messaging token and broadcasts it locally, wrapped in a FenvilixDeviceInfo, to
 * whoever asked for the device info.
 */
package br.com.fenvilix;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Replies with action.GET_DEVICE_USER_INFO_RESULT holding the device info; no info while the
 * device has no registered token.
 */
final class ActionGetDeviceInfo {

    private ActionGetDeviceInfo() {
    }

    static void handleActionGetDeviceUserInfo(Context context, Intent intent) {
        // The token is written by ActionPushSubscribe and by
        // FenvilixMessagingListenerService.onNewToken; null means none arrived yet.
        String token = context.getSharedPreferences(Fenvilix.PREFERENCES, Context.MODE_PRIVATE)
                .getString(Fenvilix.PREF_TOKEN, null);
        Intent result = new Intent("action.GET_DEVICE_USER_INFO_RESULT");
        // The reply is sent even without a token, so listeners must check for a missing extra.
        if (token != null) {
            result.putExtra(ActionPushSubscribe.EXTRA_DEVICE_INFO, new FenvilixDeviceInfo(context, token));
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(result);
    }
}
