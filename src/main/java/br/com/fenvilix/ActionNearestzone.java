/*
 * Handles one nearest-zone request on the caller's thread. It first stores the position as a
 * GeoLocation row, then measures the distance to each stored Geozone with Location.distanceBetween
 * and keeps the closest one. Both the position table and the zone table live in the shared
 * FenvilixDatabase.
 */
package br.com.fenvilix;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Keeps the position the request carries and replies with action.NEARESTZONE_RESULT: the
 * nearest stored zone's alias, the distance to its centre in metres and whether the position is
 * inside it (no alias when no zone is stored).
 */
final class ActionNearestzone {

    static final String EXTRA_LAT = "extra.LAT";
    static final String EXTRA_LNG = "extra.LNG";
    static final String EXTRA_DISTANCE = "extra.DISTANCE";
    static final String EXTRA_INSIDE = "extra.INSIDE";

    private ActionNearestzone() {
    }

    static void handleActionNearestZone(Context context, Intent intent) {
        // Both coordinates are required; without them nothing is stored and no reply is sent, so a
        // listener waiting for the result hears nothing.
        if (!intent.hasExtra(EXTRA_LAT) || !intent.hasExtra(EXTRA_LNG)) {
            return;
        }
        GeoLocation here = new GeoLocation(intent.getDoubleExtra(EXTRA_LAT, 0), intent.getDoubleExtra(EXTRA_LNG, 0),
                System.currentTimeMillis());
        SQLiteDatabase db = FenvilixDatabase.get(context);
        // The position is saved before the search, so each valid request leaves a row even when no
        // zone exists.
        GeoLocationDAO.save(db, here);

        Geozone nearest = null;
        // Float.MAX_VALUE lets the first zone win; because the test is strict, on equal distances
        // the zone that comes earlier in listAll's order is kept.
        float nearestDistance = Float.MAX_VALUE;
        // distanceBetween writes the metres into element 0 of this reused array; only the distance
        // is read, not the bearings.
        float[] distance = new float[1];
        for (Geozone zone : GeozoneDAO.listAll(db)) {
            Location.distanceBetween(here.lat, here.lng, zone.lat, zone.lng, distance);
            if (distance[0] < nearestDistance) {
                nearest = zone;
                nearestDistance = distance[0];
            }
        }

        Intent result = new Intent("action.NEARESTZONE_RESULT");
        if (nearest != null) {
            result.putExtra(ActionTrackEvents.EXTRA_ALIAS, nearest.alias)
                    .putExtra(EXTRA_DISTANCE, nearestDistance)
                    .putExtra(EXTRA_INSIDE, nearestDistance <= nearest.radius);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(result);
    }
}
