package com.cyvavik.umovandroid;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import localserver.LocalServer;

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

    /** Starts the local server over a fresh copy of stubs/data; returns that copy. */
    public static Path startServer() throws IOException {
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
        LocalServer.start(SERVER_PORT, data.toFile());
        return data;
    }

    public static void stopServer() {
        LocalServer.stop();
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
}
