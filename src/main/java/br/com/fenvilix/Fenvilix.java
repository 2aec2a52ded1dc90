package br.com.fenvilix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The SDK's entry points. Each one hands an action to FenvilixService, which runs it on its
 * worker thread.
 */
public final class Fenvilix {

    static final String PREFERENCES = "br.com.fenvilix";
    static final String PREF_SUBSCRIBED = "subscribed";
    static final String PREF_TOKEN = "token";

    private Fenvilix() {
    }

    /**
     * Subscribes the device for pushes. The registration runs now when the messaging token is
     * already known, else when FenvilixMessagingListenerService receives it.
     */
    public static void subscribe(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(PREF_SUBSCRIBED, true).apply();
        String token = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PREF_TOKEN, null);
        if (token != null) {
            startService(context, new Intent("action.REGISTRATION").putExtra("action.REGISTRATION", token));
        }
    }

    /**
     * Sets the device's tag key to value; a null value deletes it.
     */
    public static void setTag(Context context, String key, String value) {
        startService(context, new Intent("action.SET_TAG")
                .putExtra(ActionTagManager.EXTRA_TAG_KEY, key)
                .putExtra(ActionTagManager.EXTRA_TAG_VALUE, value));
    }

    public static void setTag(Context context, String key, boolean value) {
        setTag(context, key, String.valueOf(value));
    }

    /**
     * Records what the user did with a push: action (e.g. REDIRECTED, CANCEL) on the push
     * pushId of alias, with an optional category, label and extra values.
     */
    public static void hit(Context context, String alias, String pushId, String category, String label,
                           String action, Bundle extra) {
        startService(context, hitIntent(alias, pushId, category, label, action, extra));
    }

    static Intent hitIntent(String alias, String pushId, String category, String label, String action, Bundle extra) {
        return new Intent("action.TRACK_ACTION")
                .putExtra(ActionTrackEvents.EXTRA_ALIAS, alias)
                .putExtra(ActionTrackEvents.EXTRA_PUSH_ID, pushId)
                .putExtra(ActionTrackEvents.EXTRA_CATEGORY, category)
                .putExtra(ActionTrackEvents.EXTRA_LABEL, label)
                .putExtra(ActionTrackEvents.EXTRA_ACTION, action)
                .putExtra(ActionTrackEvents.EXTRA_EXTRA, extra);
    }

    static void startService(Context context, Intent intent) {
        intent.setClass(context, FenvilixService.class);
        context.startService(intent);
    }
}
