/*
 * Stores tags in a preferences file of their own, named after the SDK's with a .tags suffix, so
 * getAll returns tags and nothing else. Writes arrive from Fenvilix.setTag through the service;
 * reads answer with a local broadcast.
 */
package br.com.fenvilix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Map;

/**
 * The device's tags (key/value text), kept in the SDK's preferences.
 */
final class ActionTagManager {

    static final String EXTRA_TAG_KEY = "extra.TAG_KEY";
    static final String EXTRA_TAG_VALUE = "extra.TAG_VALUE";
    static final String EXTRA_TAG_VALUES = "extra.TAG_VALUES";

    private ActionTagManager() {
    }

    static SharedPreferences tags(Context context) {
        return context.getSharedPreferences(Fenvilix.PREFERENCES + ".tags", Context.MODE_PRIVATE);
    }

    // A null value deletes the tag
    static void handleActionSetOrDeleteTag(Context context, Intent intent) {
        String key = intent.getStringExtra(EXTRA_TAG_KEY);
        // A request without a key is ignored and no reply is sent.
        if (key == null) {
            return;
        }
        String value = intent.getStringExtra(EXTRA_TAG_VALUE);
        // Setting and deleting share one action, so Fenvilix.setTag with a null value removes the
        // tag.
        if (value == null) {
            tags(context).edit().remove(key).apply();
        } else {
            tags(context).edit().putString(key, value).apply();
        }
    }

    /**
     * Replies with action.GET_TAG_RESULT holding every tag, or only the one the request names.
     */
    static void handleActionGetTagValues(Context context, Intent intent) {
        String key = intent.getStringExtra(EXTRA_TAG_KEY);
        Bundle values = new Bundle();
        for (Map.Entry<String, ?> tag : tags(context).getAll().entrySet()) {
            // A null key selects every tag; a named key that is not stored gives an empty Bundle,
            // not an absent extra.
            if (key == null || key.equals(tag.getKey())) {
                // String.valueOf keeps the reply textual even if a non-string value sits in the
                // file.
                values.putString(tag.getKey(), String.valueOf(tag.getValue()));
            }
        }
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("action.GET_TAG_RESULT").putExtra(EXTRA_TAG_VALUES, values));
    }
}
