package com.cyvavik.umovandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.view.ActivityOpenNotification;
import com.cyvavik.umovandroid.view.ActivityPushNotificationHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 38: a push handed to UMovFenviLixListenerService the way the host hands it (a
 * MESSAGING_EVENT intent to the declared service), with the app closed and with the app open on
 * its task list after a login against the local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UMovApplication.class)
public class PushNotificationTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        AppTestSupport.freshProcess();
        AppTestSupport.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppTestSupport.stopServer();
    }

    private void deliverPush(String message) {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .setClass(app, UMovFenviLixListenerService.class)
                .putExtra("from", "1234")
                .putExtra("message", message);
        Robolectric.buildService(UMovFenviLixListenerService.class, push).create().startCommand(0, 1);
        AppTestSupport.idle();
    }

    /** What the host reports as the app's running task: the given screen on top. */
    private void runningOnTop(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, activity.getClass());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void pushWithTheAppClosedIsNotifiedAndTheTapOpensTheTasksWithIt() throws Exception {
        deliverPush("Nova tarefa para hoje");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(4);
        assertNotNull(notification);
        assertEquals("Nova tarefa para hoje", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Nova tarefa para hoje", TaskExecutionManager.getInstance().getPushNotificationMessage());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Activity open = AppTestSupport.launch(tap);
        assertTrue(open instanceof ActivityOpenNotification);
        // With no screen of the app running, the tap opens the task list.
        Intent next = AppTestSupport.nextStartedActivity(open);
        assertTrue(String.valueOf(next), next.getComponent().getClassName().matches(".*\\.ActivityTasks(New|MD)"));
        assertTrue(open.isFinishing());
    }

    @Test
    public void pushWithTheAppOpenOnTheTaskListShowsADialog() throws Exception {
        Activity tasks = AppTestSupport.loginToTasks();
        assertNotNull(tasks);
        runningOnTop(tasks);

        deliverPush("Reunião às 15h");
        assertEquals("Reunião às 15h", shownMessage());

        // The handler screen shows its message over the task list, then closes.
        Activity handler = AppTestSupport.launch(new Intent(app, ActivityPushNotificationHandler.class).putExtra("message", "Rota alterada"));
        assertEquals("Rota alterada", shownMessage());
        assertTrue(handler.isFinishing());
    }

    /** The text of the dialog on the screen. */
    private static String shownMessage() {
        AppTestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
