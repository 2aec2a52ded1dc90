/*
 * Checks that calls on Fenvilix only queue work as a started-service intent, and that
 * FenvilixService, given that intent by hand, either records a hit in the HIT table or writes and
 * removes a tag in the tags preferences.
 */
package br.com.fenvilix;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FenvilixHitTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric records started services without running them, so each test builds the service
     * and calls onHandleIntent with the recorded intent itself.
     */
    private void run(Intent intent) {
        Robolectric.buildService(FenvilixService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void hitIsHandedToTheServiceAndRecorded() {
        Fenvilix.hit(app, "promo", "p1", "PLAYER", null, "CANCEL", null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("action.TRACK_ACTION", started.getAction());

        run(started);

        Cursor c = FenvilixDatabase.get(app).query(FenvilixDatabase.HIT,
                new String[]{"ALIAS", "PUSH_ID", "CATEGORY", "ACTION"}, null, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("promo", c.getString(0));
        assertEquals("p1", c.getString(1));
        assertEquals("PLAYER", c.getString(2));
        assertEquals("CANCEL", c.getString(3));
        // A second row would mean the one hit was stored more than once.
        assertFalse(c.moveToNext());
        c.close();
    }

    @Test
    public void booleanTagIsStoredAsTextAndNullDeletesIt() {
        Fenvilix.setTag(app, "receiveNotifications", false);
        run(shadowOf(app).getNextStartedService());
        assertEquals("false", ActionTagManager.tags(app).getString("receiveNotifications", null));

        // The cast selects the String overload; a null value is expected to remove the key rather
        // than store any text.
        Fenvilix.setTag(app, "receiveNotifications", (String) null);
        run(shadowOf(app).getNextStartedService());
        assertFalse(ActionTagManager.tags(app).contains("receiveNotifications"));
    }
}
