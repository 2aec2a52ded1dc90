/*
 * Follows a push from arrival to tap. The listener service receives a messaging-event intent,
 * shows a notification and stores the message unread in the MESSAGE table. A block set through
 * FenvilixService beforehand suppresses the notification. The notification's tap intent, run
 * through FenvilixService, opens FenvilixActivity, removes the notification and marks the message
 * read. The last test checks that a new token starts no service by itself and is sent only after
 * subscribe, with the result arriving as a local broadcast.
 */
package br.com.fenvilix;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FenvilixMessageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric's shadow of this manager lists the posted notifications and drops cancelled
     * ones, so the tests count shown notifications through it.
     */
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    // The push as the host hands it to the listener service
    private void deliver(String pushId, String message) {
        // The PUSH_ID, TITLE and MESSAGE extras feed the notification and the inbox row; the url
        // extra is what a tap later opens, as the redirect test checks.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "1234")
                .putExtra(FenvilixHitUtils.Fields.PUSH_ID, pushId)
                .putExtra(FenvilixHitUtils.Fields.TITLE, "Aviso")
                .putExtra(FenvilixHitUtils.Fields.MESSAGE, message)
                .putExtra("url", "https://example.org/promo");
        // startCommand passes the intent through onStartCommand, the entry point a started service
        // receives.
        Robolectric.buildService(FenvilixMessagingListenerService.class, intent).create().startCommand(0, 1);
    }

    private void run(Intent intent) {
        Robolectric.buildService(FenvilixService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void pushIsShownAsNotificationAndKeptInTheInbox() {
        deliver("p7", "Nova tarefa");

        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Aviso", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Nova tarefa", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Cursor c = FenvilixDatabase.get(app).query(FenvilixDatabase.MESSAGE, new String[]{"PUSH_ID", "READ"},
                null, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("p7", c.getString(0));
        // READ is 0 for a message that has not been tapped yet.
        assertEquals(0, c.getInt(1));
        c.close();
    }

    @Test
    public void blockedPushIsDropped() {
        // The block is set before delivery, so the push that arrives afterwards must produce no
        // notification.
        run(new Intent("action.BLOCK_PUSH").putExtra(ActionPushBlock.EXTRA_BLOCK, true));
        deliver("p8", "Nada");
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void tapOpensThePageMarksReadAndRemovesTheNotification() {
        deliver("p9", "Veja");
        // Robolectric keeps the intent that a PendingIntent wraps, so reading it from the
        // notification's contentIntent gives exactly what a tap would send.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("action.REDIRECT", tap.getAction());

        run(tap);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FenvilixActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.hasExtra("br.com.getmo.orientation.policy.REDIRECTED"));
        assertEquals("https://example.org/promo", opened.getStringExtra("url"));
        // After the redirect, the notification is gone and the same message row, found by PUSH_ID,
        // has READ set to 1.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        Cursor c = FenvilixDatabase.get(app).query(FenvilixDatabase.MESSAGE, new String[]{"READ"},
                "PUSH_ID = ?", new String[]{"p9"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();
    }

    @Test
    public void tokenIsRegisteredOnlyAfterSubscribe() {
        final List<Intent> results = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("action.REGISTRATION_RESULT"));

        // A fresh token by itself must not start any service; it is sent only once subscribe is
        // called.
        Robolectric.buildService(FenvilixMessagingListenerService.class).create().get().onNewToken("tok-1");
        assertNull(shadowOf(app).getNextStartedService());

        Fenvilix.subscribe(app);
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals("tok-1", registration.getStringExtra("action.REGISTRATION"));
        run(registration);
        // LocalBroadcastManager delivers through a handler on the main looper, so the looper must
        // run before the receiver sees the result.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        FenvilixDeviceInfo info = results.get(0).getParcelableExtra(ActionPushSubscribe.EXTRA_DEVICE_INFO);
        assertNotNull(info);
        assertEquals("tok-1", info.deviceId);
    }
}
