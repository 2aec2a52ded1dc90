/*
 * Checks the nearest-zone query. Two zones are inserted directly into the GeozoneDAO table.
 * FenvilixService then handles a NEARESTZONE intent for a point. The answer comes back as a local
 * NEARESTZONE_RESULT broadcast, caught into a field, carrying the closest zone's alias and whether
 * the point lies within that zone's radius.
 */
package br.com.fenvilix;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FenvilixZoneTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the last result broadcast; ask returns it only after idling the main looper, which is
     * where the broadcast is delivered.
     */
    private Intent result;

    private void zone(SQLiteDatabase db, String alias, double lat, double lng, double radius) {
        ContentValues cv = new ContentValues();
        cv.put("ALIAS", alias);
        cv.put("LAT", lat);
        cv.put("LNG", lng);
        cv.put("RADIUS", radius);
        db.insert(GeozoneDAO.TABLENAME, null, cv);
    }

    private Intent ask(double lat, double lng) {
        Intent intent = new Intent("action.NEARESTZONE")
                .putExtra(ActionNearestzone.EXTRA_LAT, lat).putExtra(ActionNearestzone.EXTRA_LNG, lng);
        Robolectric.buildService(FenvilixService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void nearestZoneIsTheClosestCentreAndInsideFollowsItsRadius() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result = intent;
            }
        }, new IntentFilter("action.NEARESTZONE_RESULT"));
        SQLiteDatabase db = FenvilixDatabase.get(app);
        zone(db, "centro", -30.0300, -51.2300, 500);
        zone(db, "aeroporto", -29.9939, -51.1711, 1000);

        // This point is 0.001° off the centro centre on each axis, roughly 111 m by 96 m, so about
        // 147 m away: within its radius of 500.
        Intent near = ask(-30.0310, -51.2310);
        assertNotNull(near);
        assertEquals("centro", near.getStringExtra(ActionTrackEvents.EXTRA_ALIAS));
        assertTrue(near.getBooleanExtra(ActionNearestzone.EXTRA_INSIDE, false));

        // This point is about 3.1 km from centro and about 4 km from aeroporto, so centro is still
        // the nearest zone, but the point lies outside its radius.
        Intent far = ask(-30.0200, -51.2000);
        assertEquals("centro", far.getStringExtra(ActionTrackEvents.EXTRA_ALIAS));
        assertFalse(far.getBooleanExtra(ActionNearestzone.EXTRA_INSIDE, true));
        // Each of the two queries is expected to leave one stored location row.
        assertEquals(2, GeoLocationDAO.listAll(db).size());
    }
}
