/*
 * Drives the drawer's screens from the task list that AppTestSupport.loginToTasks returns: the
 * application status screen, the settings screen, logoff, and the messages list with a reply.
 * Robolectric records the screens an activity starts instead of showing them, so each step reads
 * the next started intent and either checks its class name or launches it with
 * AppTestSupport.launch. The same task list activity stays the drawer's host for every entry. The
 * reply test then polls files written by LocalServer until the reply shows up.
 */
package com.cyvavik.umovandroid;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionActivityMenuMessages;
import com.cyvavik.umovandroid.action.ActionLogoff;
import com.cyvavik.umovandroid.action.ActionShowAplicationStatus;
import com.cyvavik.umovandroid.action.ActionShowSettings;
import com.cyvavik.umovandroid.view.ActivityApplicationStatus;
import com.cyvavik.umovandroid.view.ActivityListMessages;
import com.cyvavik.umovandroid.view.ActivityLogin;
import com.cyvavik.umovandroid.view.ActivityMessages;
import com.cyvavik.umovandroid.view.ActivitySettings;
import com.cyvavik.umovandroid.view.ActivityTasksNew;
import com.cyvavik.umovandroid.view.ActivityTour;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import localserver.LocalServer;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The drawer's screens (jobs 25 to 29 and 32), opened from the task list after login. */
public class ScreensJobsTest extends AppJobsTestBase {

    /** Job 26: status shows the app's counts and version; settings saved go back to tasks; logoff goes to login. */
    @Test
    public void statusSettingsAndLogoffFromTheDrawer() throws Exception {
        Activity tasks = AppTestSupport.loginToTasks();
        assertNotNull(tasks);

        // Status and settings are both opened from the same tasks instance, which is still needed
        // later for logoff.
        Activity status = AppTestSupport.openFromDrawer(tasks, ActionShowAplicationStatus.class);
        assertTrue(status instanceof ActivityApplicationStatus);
        TextView version = status.findViewById(com.cyvavik.umovandroid.R.id.appVersion);
        // The actual version text is the assertion message, so a failure shows what the screen
        // displayed.
        assertTrue(version.getText().toString(), version.getText().toString().endsWith("07.02"));

        Activity settings = AppTestSupport.openFromDrawer(tasks, ActionShowSettings.class);
        assertTrue(settings instanceof ActivitySettings);
        // The settings screen goes back by starting the task list again, so the check is on the
        // intent it starts, not on the settings finishing.
        settings.findViewById(R.id.component_button_ok_description).performClick();
        Intent back = AppTestSupport.nextStartedActivity(settings);
        assertNotNull(back);
        assertEquals(ActivityTasksNew.class.getName(), back.getComponent().getClassName());

        // clickDrawer rather than openFromDrawer: logoff starts no screen until its dialog is
        // confirmed.
        AppTestSupport.clickDrawer(tasks, ActionLogoff.class);
        assertNotNull(AppTestSupport.dialogMessage());
        AppTestSupport.confirmDialog();
        Intent next = AppTestSupport.nextStartedActivity(tasks);
        assertNotNull(next);
        String screen = next.getComponent().getClassName();
        // Either the login or the tour screen is accepted as the screen that follows logoff.
        assertTrue(screen, screen.equals(ActivityLogin.class.getName()) || screen.equals(ActivityTour.class.getName()));
        assertTrue(tasks.isFinishing());
    }

    /** Job 25: the synced message is listed, opened, and a reply goes to the server with a sync. */
    @Test
    public void messageIsReadAndAnswered() throws Exception {
        Activity tasks = AppTestSupport.loginToTasks();
        assertNotNull(tasks);
        Activity list = AppTestSupport.openFromDrawer(tasks, ActionActivityMenuMessages.class);
        assertTrue(list instanceof ActivityListMessages);
        ListView messages = list.findViewById(R.id.activity_messages_list);
        // The synced data is expected to hold exactly one message.
        assertEquals(1, messages.getAdapter().getCount());

        // A fresh row view is built from the adapter and clicked directly, so its own click
        // listener opens the conversation.
        messages.getAdapter().getView(0, null, messages).performClick();
        Intent open = AppTestSupport.nextStartedActivity(list);
        assertNotNull(open);
        Activity conversation = AppTestSupport.launch(open);
        assertTrue(conversation instanceof ActivityMessages);
        ((EditText) conversation.findViewById(R.id.component_edittext_reply_message)).setText("Chegando as 9h30 *portao 2*");
        conversation.findViewById(R.id.component_button_send_description).performClick();

        Path log = LocalServer.getDataDir().toPath().resolve("state/received/demo/ana/requests.log");
        // Up to 100 turns of 100 ms (about ten seconds), idling the main looper each turn so the
        // send's sync can run; the existence check comes first because readAllBytes throws on a
        // missing file.
        for (int wait = 0; wait < 100 && !(Files.exists(log) && new String(Files.readAllBytes(log), StandardCharsets.UTF_8).contains("Chegando")); wait++) {
            AppTestSupport.idle();
            Thread.sleep(100);
        }
        // The log is read again after the loop, so a log that never appeared fails here with an
        // exception rather than a false assertion.
        assertTrue(new String(Files.readAllBytes(log), StandardCharsets.UTF_8).contains("Chegando"));
        // The text's asterisks stay inside its field of the MENSAGEM record.
        Path sent = LocalServer.getDataDir().toPath().resolve("state/received/demo/ana/MENSAGEM.txt");
        // No idling here: the wait only covers the file being written after the request log
        // already holds the reply.
        for (int wait = 0; wait < 50 && !Files.exists(sent); wait++) {
            Thread.sleep(100);
        }
        assertTrue(new String(Files.readAllBytes(sent), StandardCharsets.UTF_8).contains("|Chegando as 9h30 *portao 2*|"));
    }
}
