package com.cyvavik.umovandroid;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.view.ActivityTour;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (a launcher, not a test: surefire leaves it out unless asked for by name).
 * It runs the app as the host does: UMovApplication, then UMovMainActivity as the launcher, with
 * the local server running, the permissions granted, and follows the screens the app opens by
 * itself, saving a PNG of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UMovApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer();
    }

    @Test
    public void start() throws Exception {
        AppTestSupport.grantPermissions();
        Activity screen = Robolectric.buildActivity(UMovMainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        AppTestSupport.idle();
        for (int step = 1; screen != null && step <= 8; step++) {
            String name = step + "-" + screen.getClass().getSimpleName();
            System.out.println("screen " + name + ": " + AppTestSupport.screenshot(screen, name).getAbsolutePath());
            if (screen instanceof ActivityTour) {
                // The tour waits for the user: leaving it finishes the tour and goes on to the login.
                AppTestSupport.pressBack(screen);
            }
            Intent next = AppTestSupport.nextStartedActivity(screen);
            screen = next == null ? null : AppTestSupport.launch(next);
        }
    }
}
