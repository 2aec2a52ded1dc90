/*
 * Turns a track-action intent into one HIT row stamped with the current time; each call inserts a
 * new row, with no check for duplicates. Fenvilix.hit and ActionPushManager both build that intent
 * with Fenvilix.hitIntent.
 */
package br.com.fenvilix;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Records the hits that Fenvilix.hit hands over in the HIT table.
 */
final class ActionTrackEvents {

    static final String EXTRA_ALIAS = "extra.ALIAS";
    static final String EXTRA_PUSH_ID = "extra.PUSH_ID";
    static final String EXTRA_CATEGORY = "extra.CATEGORY";
    static final String EXTRA_LABEL = "extra.LABEL";
    static final String EXTRA_ACTION = "extra.ACTION";
    static final String EXTRA_EXTRA = "extra.EXTRA";

    private ActionTrackEvents() {
    }

    static void handleActionTrackAction(Context context, Intent intent) {
        String action = intent.getStringExtra(EXTRA_ACTION);
        // A hit without an action says nothing
        if (action == null) {
            // The other columns may end up NULL, but the action is required.
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("ALIAS", intent.getStringExtra(EXTRA_ALIAS));
        cv.put("PUSH_ID", intent.getStringExtra(EXTRA_PUSH_ID));
        cv.put("CATEGORY", intent.getStringExtra(EXTRA_CATEGORY));
        cv.put("LABEL", intent.getStringExtra(EXTRA_LABEL));
        cv.put("ACTION", action);
        Bundle extra = intent.getBundleExtra(EXTRA_EXTRA);
        // Extra values are stored as one JSON text through ActionPushInbox.toJson, each value
        // turned into a string; no extra gives NULL rather than an empty object.
        cv.put("EXTRA", extra == null ? null : ActionPushInbox.toJson(extra));
        cv.put("TIME", System.currentTimeMillis());
        FenvilixDatabase.get(context).insert(FenvilixDatabase.HIT, null, cv);
    }
}
