package com.cyvavik.umovandroid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.cyvavik.umovandroid.action.ActionManualSync;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.androidservice.TaskExceededExecutionTimeMonitorService;
import com.cyvavik.umovandroid.androidservice.backgroundsyncdata.BackgroundSyncDataService;
import com.cyvavik.umovandroid.androidservice.backgroundsyncdata.SendBackgroundData;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;
import com.cyvavik.umovandroid.service.MediaHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.SyncHeaderService;
import com.cyvavik.umovandroid.service.UMovTroublesOnExecutionLogService;
import com.cyvavik.umovandroid.sync.BackgroundSyncController;
import com.cyvavik.umovandroid.sync.GeoPositionSyncController;
import com.cyvavik.umovandroid.sync.MediaSyncController;
import com.cyvavik.umovandroid.sync.SyncListener;
import com.cyvavik.umovandroid.view.ActivityTasksNew;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The services the app starts after login (jobs 34 to 37 and 40), run against the local server. */
public class BackgroundJobsTest extends AppJobsTestBase {

    private static Path data;

    /** Starts the server in place of AppJobsTestBase's, with this class's data added. */
    @BeforeClass
    public static void startServer() throws Exception {
        data = AppTestSupport.startServer();
        // Background sync on (every 5 minutes) for this workspace.
        AppTestSupport.setServerField("demo", "10-system-parameters.txt", "automaticSyncPeriod", "5");
        AppTestSupport.setServerField("demo", "10-system-parameters.txt", "sendAndReceiveDataInBackground", "1");
        // Job 37's template activity (its section's field filled by a value expression) and the tasks' time limit
        // (services-data/ of the test resources).
        AppTestSupport.addServerData("11-time-exceeded-template.txt", "31-time-exceeded-template.txt", "16-time-exceeded-section.txt",
                "04-time-exceeded-field.txt", "27-time-exceeded-expression.txt", "49-time-limit.txt", "55-time-limit.txt");
    }

    private static String received(String name) throws Exception {
        File file = data.resolve("state/received/demo/ana/" + name).toFile();
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static Intent startedService(Class<?> type) {
        Application application = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Job 34: the login starts the background sync service; its receive timer pulls data (stat 24). */
    @Test
    public void backgroundSyncServiceStartedAtLoginReceivesData() throws Exception {
        assertNotNull(AppTestSupport.loginToTasks());
        Intent intent = startedService(BackgroundSyncDataService.class);
        assertNotNull("manageUMovMeServices starts the background sync", intent);

        BackgroundSyncDataService service = Robolectric.buildService(BackgroundSyncDataService.class, intent)
                .create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        Field receive = BackgroundSyncDataService.class.getDeclaredField("receiveBackgroundData");
        receive.setAccessible(true);
        Object receiveBackgroundData = receive.get(service);
        // One tick of the receive timer.
        Method tick = receiveBackgroundData.getClass().getDeclaredMethod("doSynchronize");
        tick.setAccessible(true);
        tick.invoke(receiveBackgroundData);
        assertTrue(received("requests.log"), received("requests.log").contains("sync 50 stat=24"));
        service.onDestroy();
    }

    /** Job 35: a media ready to be sent goes to /media in blocks and is assembled there. */
    @Test
    public void mediaIsUploadedInBlocksAndAssembled() throws Exception {
        assertNotNull(AppTestSupport.loginToTasks());
        Context context = RuntimeEnvironment.getApplication();
        byte[] photo = new byte[150000];
        new Random(7).nextBytes(photo);
        File file = new File(context.getFilesDir(), "photo.jpg");
        Files.write(file.toPath(), photo);
        MediaHistorical media = new MediaHistorical();
        media.setTaskId(1);
        media.setActivityId(1);
        media.setFileNameWithPath(file.getAbsolutePath());
        media.setIdentifier("p1");
        assertTrue(new MediaHistoricalReadyToBeSentService(context).create(media).isOk());

        MediaSyncController.getInstance(context).sync();

        File[] stored = data.resolve("state/received/demo/ana/media").toFile().listFiles((dir, name) -> name.endsWith(".jpg"));
        assertNotNull(stored);
        assertEquals(1, stored.length);
        assertArrayEquals(photo, Files.readAllBytes(stored[0].toPath()));
    }

    /** Job 35: a stat 21 sync sends the media waiting to go before it reports the connection. */
    @Test
    public void syncThatNeedsTheQueuesEmptySendsTheWaitingMedia() throws Exception {
        assertNotNull(AppTestSupport.loginToTasks());
        Context context = RuntimeEnvironment.getApplication();
        // An audio (media type 1), so job 35's count of stored pictures is left as it is.
        File file = new File(context.getFilesDir(), "audio21.mp3");
        Files.write(file.toPath(), new byte[2000]);
        MediaHistorical media = new MediaHistorical();
        media.setTaskId(1);
        media.setActivityId(1);
        media.setMediaType(1);
        media.setFileNameWithPath(file.getAbsolutePath());
        media.setIdentifier("a21");
        assertTrue(new MediaHistoricalReadyToBeSentService(context).create(media).isOk());

        final List<Boolean> ends = new ArrayList<>();
        new BackgroundSyncController(context, new SyncHeaderService(context).createHeader(21, true), new SyncListener() {
            @Override public void onSyncBegin() {}
            @Override public void onSyncEnd(boolean isSuccess, SyncResult result, boolean isConnected) { ends.add(isSuccess); }
            @Override public ActionBehavior getActionBehavior() { return null; }
            @Override public String getDataOnlineQuery() { return null; }
        }).sync();

        assertEquals(Arrays.asList(true), ends);
        assertEquals(0, new MediaHistoricalReadyToBeSentService(context).getRecordsCount());
    }

    /** Job 36: a position from the location manager is kept by GPS tracking and sent to the GPS server. */
    @Test
    public void trackedPositionIsStoredAndSent() throws Exception {
        assertNotNull(AppTestSupport.loginToTasks());
        Context context = RuntimeEnvironment.getApplication();
        AppTestSupport.simulateLocation(context, -30.0346, -51.2177);
        AppTestSupport.idle();
        assertEquals(1, new GeoPositionHistoricalService(context).getHistoricalsToSendCount());

        new GeoPositionSyncController(context).sync();

        assertTrue(received("gps.txt"), received("gps.txt").contains("-30.0346"));
        assertEquals(0, new GeoPositionHistoricalService(context).getHistoricalsToSendCount());
    }

    /** Job 40: the troubles log goes up with the next sync and is then deleted. */
    @Test
    public void troublesLogIsSentWithTheNextSync() throws Exception {
        Activity tasks = AppTestSupport.loginToTasks();
        assertNotNull(tasks);
        UMovTroublesOnExecutionLogService logService = new UMovTroublesOnExecutionLogService(tasks);
        logService.saveErrorLogFile("falha de teste 4711");
        assertTrue(logService.logFileExists());

        // The task list's sync menu item.
        new ActionManualSync(tasks, true).executeSafety();
        for (int wait = 0; wait < 100 && logService.logFileExists(); wait++) {
            AppTestSupport.idle();
            Thread.sleep(100);
        }

        assertTrue(received("requests.log"), received("requests.log").contains("4711"));
        assertFalse(logService.logFileExists());
    }

    /**
     * Job 37: activities started from the screens on task 5801 (no limit, left suspended) and on
     * task 5001 (a limit of 0 minutes); the monitor's next pass runs the template activity 7901 on
     * 5001 only, and the background send delivers it.
     */
    @Test
    public void taskPastItsTimeLimitGetsTheTemplateActivityExecuted() throws Exception {
        Activity fields = AppTestSupport.executeTask("Visita Entrega");
        AppTestSupport.pressBack(fields);
        AppTestSupport.executeTask(AppTestSupport.followTo(fields, ActivityTasksNew.class), "Visita Mercado Central");
        AppTestSupport.waitForActionsToEnd();
        // The start is stored to the second and the limit passes strictly after it.
        Thread.sleep(1100);

        // One pass of the monitor's loop, then one tick of the background send timer.
        Object monitor = Robolectric.buildService(TaskExceededExecutionTimeMonitorService.class).create().get();
        Method verify = TaskExceededExecutionTimeMonitorService.class.getDeclaredMethod("verifyTasks");
        verify.setAccessible(true);
        verify.invoke(monitor);
        Method send = SendBackgroundData.class.getDeclaredMethod("sendHistoricals");
        send.setAccessible(true);
        send.invoke(new SendBackgroundData(RuntimeEnvironment.getApplication()));

        assertTrue(received("HISTORICOPESQUISA.txt"), received("HISTORICOPESQUISA.txt").contains("|5001|7901|"));
        assertFalse(received("HISTORICOPESQUISA.txt").contains("|5801|7901|"));
    }
}
