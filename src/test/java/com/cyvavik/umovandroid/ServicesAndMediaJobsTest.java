package com.cyvavik.umovandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.view.ActivityTaskGPSExecutionAlert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Radius alerts (job 36), restore and reset (job 40), and the media widgets (job 20). */
@RunWith(RobolectricTestRunner.class)
@Config(application = UMovApplication.class)
public class ServicesAndMediaJobsTest {

    private Path data;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
        data = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Job 36: entering task 5601's radius shows the alert; "yes" starts the alerted activity on that task. */
    @Test
    public void enteringATasksRadiusAlertsAndYesExecutesItsActivity() throws Exception {
        AppTestSupport.addServerData("11-radius-alert-template.txt", "31-radius-alert-template.txt", "18-radius-task.txt",
                "53-radius-task.txt", "49-radius.txt", "55-radius.txt", "16-radius-alert-section.txt", "04-radius-alert-field.txt");
        Activity tasks = AppTestSupport.loginToTasks();
        assertNotNull(tasks);
        Context context = RuntimeEnvironment.getApplication();
        // A fix at the task's local (3001).
        AppTestSupport.simulateLocation(context, -30.0277, -51.2287);

        Activity alert = AppTestSupport.launch(AppTestSupport.nextStartedActivity(tasks));
        assertTrue(alert instanceof ActivityTaskGPSExecutionAlert);
        String message = AppTestSupport.dialogMessage();
        assertTrue(message, message.contains("Chegada no local"));
        AppTestSupport.confirmDialog();
        Intent next = AppTestSupport.nextStartedActivity(alert);
        AppTestSupport.waitForActionsToEnd();
        assertEquals(5601, TaskExecutionManager.getInstance().getCurrentTask().getId());
        assertEquals(7601, TaskExecutionManager.getInstance().getCurrentActivityTask().getId());
        assertEquals(com.cyvavik.umovandroid.view.ActivityFieldsNew.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Job 40 (restore): Android recreates the task list from its saved state after the process died;
     * the app's memory is gone, so it starts again from its start and reaches the task list again.
     */
    @Test
    public void screenRecreatedAfterTheProcessDiedRestartsTheApp() throws Exception {
        Activity tasks = AppTestSupport.loginToTasks();
        android.os.Bundle saved = new android.os.Bundle();
        ((com.cyvavik.umovandroid.view.lib.TTActionBarActivity) tasks).onSaveInstanceState(saved);
        AppTestSupport.freshProcess();

        Activity recreated = org.robolectric.Robolectric.buildActivity(tasks.getClass(), tasks.getIntent()).create(saved).get();
        assertTrue(recreated.isFinishing());
        Intent restart = AppTestSupport.nextStartedActivity(recreated);
        assertEquals(UMovMainActivity.class.getName(), restart.getComponent().getClassName());
        Activity main = AppTestSupport.launch(restart);
        assertNotNull(AppTestSupport.followTo(main, tasks.getClass()));
    }

    /**
     * Job 40 (reset): a sync answered "registered on another device" shows the message; once it is
     * dismissed the local data is cleared and the app starts again at the login.
     */
    @Test
    public void deviceReplacedOnTheServerClearsTheDataAndRestartsTheApp() throws Exception {
        Activity tasks = AppTestSupport.loginToTasks();
        java.util.Properties devices = new java.util.Properties();
        devices.setProperty("ana.demo", "outro-aparelho");
        java.io.File file = data.resolve("state/demo/devices.properties").toFile();
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            devices.store(out, null);
        }

        // The task list's sync menu item.
        new com.cyvavik.umovandroid.action.ActionManualSync(tasks, true).executeSafety();
        String message = AppTestSupport.dialogMessage();
        assertNotNull(message);
        AppTestSupport.confirmDialog();

        Intent restart = AppTestSupport.nextStartedActivity(tasks);
        assertEquals(UMovMainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(new com.cyvavik.umovandroid.service.TaskService(tasks).retrieveAll().getQueryResult().isEmpty());
        Activity screen = AppTestSupport.launch(restart);
        while (screen != null && !(screen instanceof com.cyvavik.umovandroid.view.ActivityLogin)) {
            if (screen instanceof com.cyvavik.umovandroid.view.ActivityTour) {
                AppTestSupport.pressBack(screen);
            }
            Intent next = AppTestSupport.nextStartedActivity(screen);
            screen = next == null ? null : AppTestSupport.launch(next);
        }
        assertNotNull(screen);
    }

    private static void touch(android.view.View view, int action) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, 5, 5, 0));
        AppTestSupport.idle();
    }

    /** Job 20: the audio field records while its button is held; the recording becomes the answer and the player shows. */
    @Test
    public void audioFieldRecordsWhileTheButtonIsHeld() throws Exception {
        AppTestSupport.setServerField("demo", "10-system-parameters.txt", "maxRecordTimeForActivityTaskInMinutes", "2");
        // The device's player reads the recording (a second long).
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity fields = AppTestSupport.openWidgetFields();
        assertNotNull(fields);
        android.view.View view = AppTestSupport.fieldComponent(fields, "Audio", R.id.recorderButton);
        touch(view.findViewById(R.id.recorderButton), android.view.MotionEvent.ACTION_DOWN);
        assertEquals(android.view.View.VISIBLE, view.findViewById(R.id.recorderIcon).getVisibility());
        touch(view.findViewById(R.id.recorderButton), android.view.MotionEvent.ACTION_UP);

        String answer = AppTestSupport.component(9106).getAnswer();
        assertTrue(answer, answer.startsWith(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "audios").getPath()));
        assertEquals(android.view.View.VISIBLE, view.findViewById(R.id.playerLayout).getVisibility());
    }

    /** Job 20: an activity that records its whole execution starts the recording service when it is executed. */
    @Test
    public void activityRecordingItsExecutionStartsTheAudioService() throws Exception {
        AppTestSupport.setServerField("demo", "11-activity.txt", "recordAudioUntilFinalizeActivityOrExceedAudioTimeLimit", "1");
        assertNotNull(AppTestSupport.openWidgetFields());
        Intent started = null;
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(com.cyvavik.umovandroid.androidservice.AudioRecordForActivityTaskService.class.getName())) {
                started = intent;
            }
        }
        assertNotNull(started);
        String file = started.getStringExtra(com.cyvavik.umovandroid.androidservice.AudioRecordForActivityTaskService.AUDIO_FILE_NAME);
        assertTrue(file, file.endsWith(".mp3"));
        android.app.Service service = org.robolectric.Robolectric.buildService(com.cyvavik.umovandroid.androidservice.AudioRecordForActivityTaskService.class, started)
                .create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        service.onDestroy();

        // The process died while recording: the system starts the service again without its intent.
        android.app.Service restarted = org.robolectric.Robolectric.buildService(com.cyvavik.umovandroid.androidservice.AudioRecordForActivityTaskService.class)
                .create().get();
        restarted.onStartCommand(null, 0, 2);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    /** Taps the nearest clickable view around the text. */
    private static void tapText(Activity screen, String text) throws Exception {
        android.view.View view = AppTestSupport.findText(screen.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (android.view.View) view.getParent();
        }
        view.performClick();
        AppTestSupport.waitForActionsToEnd();
    }

    /**
     * From the program's start to the material design fields screen of "Visita Widgets" (feature
     * 1003), with the video and document fields of services-data/ on it.
     */
    private Activity openWidgetFieldsMD(long... moreFeatures) throws Exception {
        AppTestSupport.addServerData("04-video-document-fields.txt");
        StringBuilder features = new StringBuilder("featureId = 1003\ndeleted = 0\n---\n");
        for (long feature : moreFeatures) {
            features.append("featureId = ").append(feature).append("\ndeleted = 0\n---\n");
        }
        Files.write(data.resolve("workspaces/demo/61-feature-toggle.txt"), features.toString().getBytes(),
                java.nio.file.StandardOpenOption.APPEND);
        AppTestSupport.setServerField("demo", "10-system-parameters.txt", "taskExhibitionField1", "\\$T{id}");
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        Activity tasks = AppTestSupport.loginToTasks();
        android.support.v7.widget.RecyclerView list = tasks.findViewById(R.id.recyclerViewTasks);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            AppTestSupport.idle();
            android.support.v7.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && AppTestSupport.findText(holder.itemView, "5003") != null) {
                holder.itemView.performClick();
                break;
            }
        }
        AppTestSupport.waitForActionsToEnd();
        tapText(tasks, "Captura de midia");
        return AppTestSupport.followTo(tasks, com.cyvavik.umovandroid.view.materialdesign.ActivityFieldsMD.class);
    }

    /** The device's media store: answers the path of the video that the camera recorded. */
    public static class RecordedVideos extends android.content.ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {android.provider.MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "video/mp4";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Job 20: the video field records with the camera; the recorded video, compressed into the
     * app's videos, becomes the answer, and the field then plays it.
     */
    @Test
    public void videoFieldRecordsWithTheCameraAndTheVideoBecomesTheAnswer() throws Exception {
        Activity fields = openWidgetFieldsMD();
        fields.findViewById(R.id.ttRecordVideo).performClick();
        Intent camera = AppTestSupport.nextStartedActivity(fields);
        assertEquals(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());

        byte[] video = new byte[4000];
        new java.util.Random(3).nextBytes(video);
        java.io.File recorded = new java.io.File(fields.getExternalFilesDir(null), "VID_0001.mp4");
        Files.write(recorded.toPath(), video);
        RecordedVideos.path = recorded.getPath();
        org.robolectric.Robolectric.buildContentProvider(RecordedVideos.class).create("media");
        shadowOf(fields).receiveResult(camera, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/video/media/1")));

        String answer = AppTestSupport.answerOf(9191);
        assertTrue(answer, !answer.equals(recorded.getPath()));
        org.junit.Assert.assertArrayEquals(video, Files.readAllBytes(new java.io.File(answer).toPath()));
        fields.findViewById(R.id.ttRecordVideo).performClick();
        Intent player = AppTestSupport.nextStartedActivity(fields);
        assertEquals("video/*", player.getType());
    }

    /** Job 20: the document field picks a PDF that is copied into the app as the answer, and then opens it. */
    @Test
    public void documentFieldPicksAPdfThatBecomesTheAnswer() throws Exception {
        Activity fields = openWidgetFieldsMD();
        fields.findViewById(R.id.ttDocument).performClick();
        Intent picker = AppTestSupport.nextStartedActivity(fields);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        byte[] pdf = "%PDF-1.4 contrato de visita".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        java.io.File picked = new java.io.File(fields.getCacheDir(), "contrato.pdf");
        Files.write(picked.toPath(), pdf);
        shadowOf(fields).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));

        String answer = AppTestSupport.answerOf(9192);
        org.junit.Assert.assertArrayEquals(pdf, Files.readAllBytes(new java.io.File(answer).toPath()));
        AppTestSupport.waitForActionsToEnd();
        fields.findViewById(R.id.ttDocument).performClick();
        Intent viewer = AppTestSupport.nextStartedActivity(fields);
        assertEquals("application/pdf", viewer.getType());
    }

    /**
     * Job 20: a picked document over the size limit (10 KB) is refused, also when its provider's
     * stream tells nothing of its size before it is read.
     */
    @Test
    public void documentOverTheSizeLimitIsRefused() throws Exception {
        Activity fields = openWidgetFieldsMD();
        fields.findViewById(R.id.ttDocument).performClick();
        Intent picker = AppTestSupport.nextStartedActivity(fields);

        android.net.Uri picked = android.net.Uri.parse("content://downloads/document/7");
        shadowOf(fields.getContentResolver()).registerInputStream(picked, java.nio.channels.Channels.newInputStream(
                java.nio.channels.Channels.newChannel(new java.io.ByteArrayInputStream(new byte[20 * 1024]))));
        shadowOf(fields).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));

        assertEquals(fields.getString(R.string.mediaExceedsSize), AppTestSupport.dialogMessage());
        assertTrue(android.text.TextUtils.isEmpty(AppTestSupport.component(9192).getAnswer()));
    }

    /** Job 20: on the classic fields screen too, a picked PDF becomes the document field's answer. */
    @Test
    public void documentPickedOnTheClassicFieldsScreenBecomesTheAnswer() throws Exception {
        AppTestSupport.addServerData("04-video-document-fields.txt");
        Activity fields = AppTestSupport.openWidgetFields();
        AppTestSupport.fieldView(fields, "Documento", R.id.ttDocument).performClick();
        Intent picker = AppTestSupport.nextStartedActivity(fields);

        byte[] pdf = "%PDF-1.4 termo de entrega".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        java.io.File picked = new java.io.File(fields.getCacheDir(), "termo.pdf");
        Files.write(picked.toPath(), pdf);
        shadowOf(fields).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));

        org.junit.Assert.assertArrayEquals(pdf, Files.readAllBytes(new java.io.File(AppTestSupport.answerOf(9192)).toPath()));
    }

    /** Job 20: the button of an "nfe" multimedia XML field downloads the invoice's XML and shares it as text. */
    @Test
    public void nfeMultimediaFieldDownloadsTheXmlAndSharesIt() throws Exception {
        AppTestSupport.addServerData("04-nfe-field.txt");
        try (java.io.InputStream in = getClass().getResourceAsStream("/services-data/files/nfe-4711.xml")) {
            Files.copy(in, data.resolve("files/nfe-4711.xml"));
        }
        Activity fields = AppTestSupport.openWidgetFields();
        // The field's value (in a workspace, its value expression's result): the invoice's address.
        AppTestSupport.component(9193).setAnswer("http://127.0.0.1:" + AppTestSupport.SERVER_PORT + "/files/nfe-4711.xml");
        AppTestSupport.fieldComponent(fields, "Nota fiscal", R.id.ttMultimediaButton).findViewById(R.id.ttMultimediaButton).performClick();

        Intent chooser = AppTestSupport.nextStartedActivity(fields);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("<xNome>Mercado Central Ltda</xNome>"));
    }

    /**
     * Job 40 (restore): with saving the Android context on (feature 1034), the fields screen that
     * Android recreates after the process died gets the execution back and is shown again.
     */
    @Test
    public void fieldsScreenRecreatedAfterTheProcessDiedGetsItsExecutionBack() throws Exception {
        Activity fields = openWidgetFieldsMD(1034);
        android.os.Bundle saved = new android.os.Bundle();
        ((com.cyvavik.umovandroid.view.lib.TTActionBarActivity) fields).onSaveInstanceState(saved);
        AppTestSupport.freshProcess();

        Activity recreated = org.robolectric.Robolectric.buildActivity(fields.getClass(), fields.getIntent()).setup(saved).get();
        AppTestSupport.idle();
        assertTrue(!recreated.isFinishing());
        assertEquals(5003, TaskExecutionManager.getInstance().getCurrentTask().getId());
        assertNotNull(recreated.findViewById(R.id.ttRecordVideo));
    }

    /** Job 20: the geocoordinate field captures the device's position as its answer. */
    @Test
    public void geocoordinateFieldCapturesThePosition() throws Exception {
        AppTestSupport.addServerData("04-geocoordinate-field.txt");
        Activity fields = AppTestSupport.openWidgetFields();
        AppTestSupport.fieldComponent(fields, "Coordenada", R.id.geocoordinateButton).findViewById(R.id.geocoordinateButton).performClick();
        AppTestSupport.idle();
        AppTestSupport.simulateLocation(fields, -30.0346, -51.2177);

        assertEquals("-30.0346,-51.2177", AppTestSupport.answerOf(9194));
    }
}
