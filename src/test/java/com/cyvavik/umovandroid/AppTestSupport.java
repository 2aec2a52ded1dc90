package com.cyvavik.umovandroid;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.MenuItem;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.view.ActivityCamera;
import com.cyvavik.umovandroid.view.ActivityConfirmPhoto;
import com.cyvavik.umovandroid.view.ActivityLogin;
import com.cyvavik.umovandroid.view.ActivityTasksNew;
import com.cyvavik.umovandroid.view.ActivityTour;
import com.cyvavik.umovandroid.view.materialdesign.ActivityTasksMD;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.stream.Stream;

import localserver.LocalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host does under Robolectric: the local server of stubs/ on the port that
 * settings.properties names, with a fresh copy of stubs/data, the manifest's permissions, and the
 * activities that the app starts followed one after the other.
 */
public final class AppTestSupport {

    public static final int SERVER_PORT = 18080;

    private AppTestSupport() {
    }

    /** The repository's root, found from the module's working folder. */
    public static Path root() {
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null && !Files.isDirectory(dir.resolve("stubs/data"))) {
            dir = dir.getParent();
        }
        return dir;
    }

    private static FileLock portLock;

    /**
     * Starts the local server over a fresh copy of stubs/data; returns that copy. The port is the one
     * settings.properties names, so test runs in other processes on this machine wait for it.
     */
    public static Path startServer() throws IOException {
        portLock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "localserver-" + SERVER_PORT + ".lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
        Path data = copyData();
        LocalServer.start(SERVER_PORT, data.toFile());
        return data;
    }

    /** A fresh copy of stubs/data in a temporary folder, for a server started on a port of its own. */
    public static Path copyData() throws IOException {
        Path data = Files.createTempDirectory("server-data");
        Path seed = root().resolve("stubs/data");
        try (Stream<Path> files = Files.walk(seed)) {
            for (Path source : (Iterable<Path>) files::iterator) {
                Path target = data.resolve(seed.relativize(source).toString());
                if (Files.isDirectory(source)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return data;
    }

    public static void stopServer() {
        LocalServer.stop();
        try {
            portLock.channel().close();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Grants every permission that the manifest asks for. */
    public static void grantPermissions() throws PackageManager.NameNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        PackageInfo info = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(application).grantPermissions(info.requestedPermissions);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the intent names and brings it to the screen. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The next activity that the given one (or the application) started, or null when none was
     * started within a few seconds (the app's actions run on background threads, then post back).
     */
    public static Intent nextStartedActivity(Activity from) throws InterruptedException {
        for (int wait = 0; wait < 100; wait++) {
            idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Presses the device's back key on the activity. */
    public static void pressBack(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Goes from the program's start (UMovMainActivity, the tour left with back) to the login screen. */
    public static Activity startToLogin() throws Exception {
        grantPermissions();
        // A device always holds the sticky battery broadcast (the sync header reads its level).
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Activity screen = Robolectric.buildActivity(UMovMainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle();
        while (screen != null && !(screen instanceof ActivityLogin)) {
            if (screen instanceof ActivityTour) {
                pressBack(screen);
            }
            Intent next = nextStartedActivity(screen);
            screen = next == null ? null : launch(next);
        }
        return screen;
    }

    /** Types workspace, user and password on the login screen and presses its login button. */
    public static void typeLogin(Activity loginScreen, String workspace, String user, String password) {
        ((EditText) loginScreen.findViewById(R.id.activityLoginWorkspace)).setText(workspace);
        ((EditText) loginScreen.findViewById(R.id.activityLoginUser)).setText(user);
        ((EditText) loginScreen.findViewById(R.id.activityLoginPassword)).setText(password);
        loginScreen.findViewById(R.id.activityLoginDoLogin).performClick();
    }

    /**
     * Follows the screens that the app opens from the given one until one of the given types,
     * waiting up to a minute for each (a login or a sync runs first); null when none follows.
     */
    public static Activity followTo(Activity from, Class<?>... types) throws Exception {
        Activity screen = from;
        for (int step = 0; step < 10; step++) {
            Intent next = null;
            for (int wait = 0; next == null && wait < 12; wait++) {
                next = nextStartedActivity(screen);
            }
            if (next == null) {
                return null;
            }
            screen = launch(next);
            for (Class<?> type : types) {
                if (type.isInstance(screen)) {
                    return screen;
                }
            }
        }
        return null;
    }

    /**
     * Logs the seed user (demo / ana / 1234) in from the program's start; returns the task list.
     * The seed's system parameters force a password change after each login (job 10): the
     * running server's copy turns that off first.
     */
    public static Activity loginToTasks() throws Exception {
        setServerField("demo", "10-system-parameters.txt", "changePassword", "0");
        Activity login = startToLogin();
        typeLogin(login, "demo", "ana", "1234");
        Activity tasks = followTo(login, ActivityTasksNew.class, ActivityTasksMD.class);
        waitForActionsToEnd();
        return tasks;
    }

    /**
     * Waits until the action that the app is running ends: the app runs one action at a time and
     * ignores a tap while one runs (the login's last steps may still run when the task list opens).
     */
    public static void waitForActionsToEnd() throws ReflectiveOperationException, InterruptedException {
        java.lang.reflect.Field locked = Class.forName("com.cyvavik.umovandroid.action.SafetyAsyncExecution").getDeclaredField("locked");
        locked.setAccessible(true);
        for (int wait = 0; wait < 1200 && locked.getBoolean(null); wait++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    /** Sets the field "name = value" of a workspace's data file in the running server's copy. */
    public static void setServerField(String workspace, String file, String name, String value) throws IOException {
        Path path = LocalServer.getDataDir().toPath().resolve("workspaces/" + workspace + "/" + file);
        String text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        Files.write(path, text.replaceAll("(?m)^" + name + " = .*$", name + " = " + value).getBytes(StandardCharsets.UTF_8));
    }

    /** The message of the alert dialog on screen, waiting up to half a minute for it; null when none. */
    public static String dialogMessage() throws InterruptedException {
        for (int wait = 0; wait < 600; wait++) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Presses the positive button of the alert dialog on screen. */
    public static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Saves a PNG of the activity's window under target/screens/. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Drops the app's process-wide singletons and caches (the database helper, the logged agent,
     * the parameters, the media/GPS/automatic sync controllers, the one-action-at-a-time lock), as
     * a new process would start:
     * for several logins in one test class, where Robolectric keeps static fields between tests.
     */
    public static void freshProcess() throws ReflectiveOperationException, InterruptedException {
        // The previous test's background work (syncs, extractions: threads running the app's code) ends first.
        for (int wait = 0; wait < 300 && appThreadRunning(); wait++) {
            Thread.sleep(100);
        }
        // Its timer would go on sending syncs into later tests.
        com.cyvavik.umovandroid.sync.AutomaticSync.releaseInstance();
        String[][] statics = {
                {"com.cyvavik.umovandroid.db.DataBaseManager", "instance"},
                {"com.cyvavik.umovandroid.service.AgentService", "cachedAgent"},
                {"com.cyvavik.umovandroid.service.SystemParametersService", "cachedParameters"},
                {"com.cyvavik.umovandroid.service.FeatureToggleService", "cachedFeatureToggle"},
                {"com.cyvavik.umovandroid.service.LanguageService", "languageMap"},
                {"com.cyvavik.umovandroid.sync.MediaSyncController", "instance"},
                {"com.cyvavik.umovandroid.sync.AutomaticSync", "instance"},
                {"com.cyvavik.umovandroid.service.gps.GpsTrackingProviderFactory", "instance"},
                {"com.cyvavik.umovandroid.service.TraveledDistanceService", "instance"},
                {"com.cyvavik.umovandroid.service.FenviLixService", "instance"},
                {"com.cyvavik.umovandroid.service.SyncCounterAndVerbasService", "instance"},
                {"com.cyvavik.umovandroid.manager.TaskExecutionManager", "instance"},
                {"com.cyvavik.umovandroid.lib.expressions.ExpressionsController", "instance"},
                {"com.cyvavik.umovandroid.action.SafetyAsyncExecution", "locked"}};
        for (String[] entry : statics) {
            java.lang.reflect.Field field = Class.forName(entry[0]).getDeclaredField(entry[1]);
            field.setAccessible(true);
            if (field.get(null) instanceof android.database.sqlite.SQLiteOpenHelper) {
                ((android.database.sqlite.SQLiteOpenHelper) field.get(null)).close();
            }
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        com.cyvavik.umovandroid.service.AgentService.setAgentLogged(false);
        // The support library's FileProvider keeps each authority's roots (the previous test's files folder).
        java.lang.reflect.Field fileProviderRoots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        fileProviderRoots.setAccessible(true);
        ((java.util.Map<?, ?>) fileProviderRoots.get(null)).clear();
        com.cyvavik.umovandroid.service.ExecutionStateService.releaseExecutionState();
        // Opened at once on this test's application, so that a late thread of the previous test
        // gets this database rather than opening the old one again.
        com.cyvavik.umovandroid.db.DataBaseManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static boolean appThreadRunning() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() != Thread.currentThread()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith("com.cyvavik.umovandroid.")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Copies test data files (src/test/resources/services-data/) into the running server's workspace "demo". */
    public static void addServerData(String... names) throws IOException {
        for (String name : names) {
            try (InputStream in = AppTestSupport.class.getResourceAsStream("/services-data/" + name)) {
                Files.copy(in, LocalServer.getDataDir().toPath().resolve("workspaces/demo/" + name));
            }
        }
    }

    /** The screen the given one opens next (an action or a sync may run first); null when none. */
    public static Activity nextScreen(Activity from) throws Exception {
        Intent next = null;
        for (int wait = 0; next == null && wait < 12; wait++) {
            next = nextStartedActivity(from);
        }
        return next == null ? null : launch(next);
    }

    /** Taps the task of that description on the task list. */
    public static void tapTask(Activity tasks, String description) {
        ListView list = tasks.findViewById(R.id.activityTasks_listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Task && description.equals(((Task) row).getDescription())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    /** Logs in, taps the task of that description on the list and its details screen's execute item; returns the screen that opens. */
    public static Activity executeTask(String description) throws Exception {
        return executeTask(loginToTasks(), description);
    }

    /** Taps the task of that description on the task list and its details screen's execute item; returns the screen that opens. */
    public static Activity executeTask(Activity tasks, String description) throws Exception {
        tapTask(tasks, description);
        Activity details = nextScreen(tasks);
        shadowOf(details).clickMenuItem(R.id.menu_activity_task_new_execute);
        return nextScreen(details);
    }

    /**
     * From the program's start to the fields screen of the seed task "Visita Widgets", following
     * the screens that its execution opens (the device's external storage has 1 GB free: the app
     * asks for the system parameter's 50 MB).
     */
    public static Activity openWidgetFields() throws Exception {
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        Activity screen = executeTask("Visita Widgets");
        for (Intent next = nextStartedActivity(screen); next != null; next = nextStartedActivity(screen)) {
            screen = launch(next);
        }
        return screen;
    }

    /** Clicks the drawer entry of the task list whose action has the given type. */
    public static void clickDrawer(Activity tasks, Class<?> actionType) {
        ListView drawer = tasks.findViewById(R.id.listNavigationDrawer);
        for (int position = 0; position < drawer.getAdapter().getCount(); position++) {
            Object item = drawer.getAdapter().getItem(position);
            if (item instanceof MenuItem && actionType.isInstance(((MenuItem) item).getAction())) {
                drawer.performItemClick(null, position, position);
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer entry for " + actionType.getSimpleName());
    }

    /** Clicks the drawer entry whose action has the given type and returns the screen that follows; null when none. */
    public static Activity openFromDrawer(Activity tasks, Class<?> actionType) throws Exception {
        clickDrawer(tasks, actionType);
        return nextScreen(tasks);
    }

    /** The fields screen's component (its view) labelled with the field's name that holds a view of that id. */
    public static View fieldComponent(Activity fields, String label, int id) {
        ViewGroup components = fields.findViewById(R.id.activity_fields_components);
        for (int i = 0; i < components.getChildCount(); i++) {
            ArrayList<View> labels = new ArrayList<>();
            components.getChildAt(i).findViewsWithText(labels, label, View.FIND_VIEWS_WITH_TEXT);
            if (!labels.isEmpty() && components.getChildAt(i).findViewById(id) != null) {
                return components.getChildAt(i);
            }
        }
        return null;
    }

    /** The view with the given id inside the fields screen's component labelled with the field's name. */
    public static View fieldView(Activity fields, String label, int id) {
        View component = fieldComponent(fields, label, id);
        return component == null ? null : component.findViewById(id);
    }

    /** The fields screen's component of the seed field with the given id. */
    public static TTComponent component(long fieldId) {
        for (TTComponent c : TaskExecutionManager.getInstance().getCurrentComponents()) {
            if (c.getSectionField().getId() == fieldId) {
                return c;
            }
        }
        return null;
    }

    /** Waits up to a few seconds for the component's answer (the screens save on background threads). */
    public static String answerOf(long fieldId) throws InterruptedException {
        for (int wait = 0; wait < 100 && android.text.TextUtils.isEmpty(component(fieldId).getAnswer()); wait++) {
            idle();
            Thread.sleep(50);
        }
        return component(fieldId).getAnswer();
    }

    /** The view that shows that text, inside the given one; null when none. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the screen's view that shows the given text. */
    public static void clickText(Activity screen, int text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    /** Hands the finished child's result to the activity that started it for a result. */
    public static void returnResult(Activity child, Activity parent, Intent started) {
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /**
     * Takes a picture on the app's own camera screen that the given screen has just started,
     * confirms it and hands the result back to that screen.
     */
    public static void takePhotoWithTheEmbeddedCamera(Activity from) throws Exception {
        Intent toCamera = nextStartedActivity(from);
        Activity camera = launch(toCamera);
        assertTrue(camera instanceof ActivityCamera);
        clickText(camera, R.string.layout_take_picture);
        Intent toConfirm = nextStartedActivity(camera);
        Activity confirm = launch(toConfirm);
        assertTrue(confirm instanceof ActivityConfirmPhoto);
        clickText(confirm, R.string.layout_confirm);
        assertTrue(confirm.isFinishing());
        returnResult(confirm, camera, toConfirm);
        assertTrue(camera.isFinishing());
        returnResult(camera, from, toCamera);
    }

    /** Gives the device's location manager a GPS fix (accurate to 5 m, taken now) at that place. */
    public static void simulateLocation(Context context, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }
}
