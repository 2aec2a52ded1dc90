package com.cyvavik.umovandroid;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.view.ActivityLogin;
import com.cyvavik.umovandroid.view.ActivityTasksNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login with the first sync (job 6) and the manual sync (job 33), from the program's start,
 * against the local server with a fresh copy of stubs/data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UMovApplication.class)
public class LoginAndSyncTest {

    private Path data;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
        data = AppTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        new SettingsPropertiesService(RuntimeEnvironment.getApplication()).getSettingsProperties()
                .getLoginSettings().setCanDoLoginAsVisitor(false);
        AppTestSupport.stopServer();
    }

    // Job 6: auth, the first sync and its extraction, then the task list with the server's tasks.
    @Test
    public void loginWithUserAndPasswordShowsTheServersTasks() throws Exception {
        Activity tasks = AppTestSupport.loginToTasks();

        assertTrue(tasks instanceof ActivityTasksNew);
        List<String> onServer = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve("workspaces/demo/18-task.txt"))) {
            if (line.startsWith("description = ")) {
                onServer.add(line.substring("description = ".length()));
            }
        }
        assertEquals(onServer, descriptions(tasks));
    }

    // Job 33: the menu's sync sends the upload (stat 2) and brings a task added on the server.
    @Test
    public void manualSyncSendsTheUploadAndBringsTheServersChanges() throws Exception {
        Activity tasks = AppTestSupport.loginToTasks();
        addTaskOnServer("5009", "Visita Nova");

        shadowOf(tasks).clickMenuItem(R.id.menuSync);
        Activity refreshed = AppTestSupport.followTo(tasks, ActivityTasksNew.class);

        assertTrue(descriptions(refreshed).contains("Visita Nova"));
        String requests = new String(Files.readAllBytes(data.resolve("state/received/demo/ana/requests.log")), StandardCharsets.UTF_8);
        assertTrue(requests.contains("sync 50 stat=2"));
        assertTrue(Files.exists(data.resolve("state/received/demo/ana/HEADER.txt")));
    }

    // The server refuses the password: its message, and the login screen stays.
    @Test
    public void wrongPasswordShowsTheInvalidLoginMessageAndStaysOnTheLoginScreen() throws Exception {
        Activity login = AppTestSupport.startToLogin();
        AppTestSupport.typeLogin(login, "demo", "ana", "9999");

        Properties texts = new Properties();
        try (InputStream in = Files.newInputStream(data.resolve("server.properties"))) {
            texts.load(in);
        }
        assertEquals(texts.getProperty("auth.invalidLogin"), AppTestSupport.dialogMessage());
        assertNull(AppTestSupport.nextStartedActivity(login));
        assertFalse(login.isFinishing());
    }

    // The server ended the session (its access token is no longer known): the next manual sync
    // is refused, the app says so and goes back to the login screen, which shows the known user
    // without the exit button (Stemac only) and the sign-up link (turned off).
    @Test
    public void syncRefusedAfterTheServerEndedTheSessionGoesBackToLogin() throws Exception {
        Activity tasks = AppTestSupport.loginToTasks();
        Files.delete(data.resolve("state/sessions.properties"));

        shadowOf(tasks).clickMenuItem(R.id.menuSync);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalidLoginFromInsideApplication),
                AppTestSupport.dialogMessage());
        AppTestSupport.confirmDialog();
        Activity login = AppTestSupport.followTo(tasks, ActivityLogin.class);
        assertTrue(login instanceof ActivityLogin);
        assertEquals("ana", ((EditText) login.findViewById(R.id.activityLoginUser)).getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.activityLoginStemacExit).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.activity_login_signUp).getVisibility());
    }

    // When the settings allow it, the visitor button signs a guest up and reaches the task list.
    @Test
    public void visitorLoginReachesTheTaskList() throws Exception {
        new SettingsPropertiesService(RuntimeEnvironment.getApplication()).getSettingsProperties()
                .getLoginSettings().setCanDoLoginAsVisitor(true);
        AppTestSupport.setServerField("demo", "10-system-parameters.txt", "changePassword", "0");
        Activity login = AppTestSupport.startToLogin();
        ((EditText) login.findViewById(R.id.activityLoginWorkspace)).setText("demo");

        login.findViewById(R.id.doLoginAsVisitor).performClick();

        assertTrue(AppTestSupport.followTo(login, ActivityTasksNew.class) instanceof ActivityTasksNew);
    }

    private static List<String> descriptions(Activity tasks) {
        ListAdapter adapter = ((ListView) tasks.findViewById(R.id.activityTasks_listView)).getAdapter();
        List<String> descriptions = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            descriptions.add(((Task) adapter.getItem(i)).getDescription());
        }
        return descriptions;
    }

    /** Appends to the server's tasks a copy of its last task under another id and description. */
    private void addTaskOnServer(String id, String description) throws Exception {
        Path file = data.resolve("workspaces/demo/18-task.txt");
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        String last = text.substring(text.lastIndexOf("\nid = ") + 1);
        String record = last.replaceFirst("(?m)^id = .*$", "id = " + id)
                .replaceFirst("(?m)^description = .*$", "description = " + description);
        Files.write(file, record.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
    }
}
