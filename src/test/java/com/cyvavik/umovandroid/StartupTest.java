/*
 * Checks what happens from the application's start through the splash screen's routing. Most tests
 * build UMovMainActivity with an intent, launch the activity it starts next, and assert on that
 * screen's type. Permission grants and the tour-done flag are set beforehand to pick the route:
 * login, permissions screen or tour. The permissions and tour tests then drive that screen on to
 * the login.
 */
package com.cyvavik.umovandroid;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.androidservice.TaskExceededExecutionTimeMonitorService;
import com.cyvavik.umovandroid.error.UMovUncaughtExceptionHandler;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.view.ActivityLogin;
import com.cyvavik.umovandroid.view.ActivityPermissions;
import com.cyvavik.umovandroid.view.ActivityTour;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 5: application start, splash, permissions, start-up routing and the tour. */
public class StartupTest extends AppJobsTestBase {

    /**
     * Builds and sets up the splash with the given intent, then launches the activity it started
     * next and returns that screen for the caller to check.
     */
    private static Activity splash(Intent intent) throws Exception {
        Activity splash = Robolectric.buildActivity(UMovMainActivity.class, intent).setup().get();
        return AppTestSupport.launch(AppTestSupport.nextStartedActivity(splash));
    }

    /**
     * The intent a home-screen launcher sends, unlike the extras-only intent used by the test for
     * launches from another app.
     */
    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void applicationStartInstallsCrashHandlerAndStartsTheExecutionTimeMonitor() {
        // No activity is built in this test, so the handler and the started service must come from
        // the application's start alone.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof UMovUncaughtExceptionHandler);
        // getNextStartedService hands back started services oldest first, so this asserts that the
        // monitor is the first service started.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TaskExceededExecutionTimeMonitorService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void normalLaunchGoesToTheLoginScreen() throws Exception {
        AppTestSupport.grantPermissions();
        // With permissions granted and the tour marked done, the splash is expected to route
        // straight to the login.
        new AppRuntime(RuntimeEnvironment.getApplication()).setTourDone(true);
        assertTrue(splash(launcherIntent()) instanceof ActivityLogin);
    }

    @Test
    public void launchFromAnotherAppBringsItsWorkspaceAndUserToTheLogin() throws Exception {
        AppTestSupport.grantPermissions();
        new AppRuntime(RuntimeEnvironment.getApplication()).setTourDone(true);
        // An intent with no action or category, carrying only the two extras that should appear in
        // the login's workspace and user fields.
        Activity login = splash(new Intent().putExtra("workspace", "demo").putExtra("user", "ana"));
        assertTrue(login instanceof ActivityLogin);
        assertEquals("demo", ((EditText) login.findViewById(R.id.activityLoginWorkspace)).getText().toString());
        assertEquals("ana", ((EditText) login.findViewById(R.id.activityLoginUser)).getText().toString());
    }

    @Test
    public void deniedPermissionsOpenThePermissionsScreenAndGrantingThemEntersTheApp() throws Exception {
        // Permissions are not granted here, so the splash opens the permissions screen instead of
        // the login.
        new AppRuntime(RuntimeEnvironment.getApplication()).setTourDone(true);
        Activity permissions = splash(launcherIntent());
        assertTrue(permissions instanceof ActivityPermissions);

        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // The permissions are granted on the shadow before the callback, so any check the screen
        // makes agrees with the GRANTED results passed in.
        AppTestSupport.grantPermissions();
        permissions.onRequestPermissionsResult(1000, storage,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(AppTestSupport.launch(AppTestSupport.nextStartedActivity(permissions)) instanceof ActivityLogin);
    }

    @Test
    public void firstRunShowsTheTourAndLeavingItGoesToTheLogin() throws Exception {
        // The tour flag is left unset, so with permissions granted the splash opens the tour;
        // pressing back leaves it, and the next screen started is the login.
        AppTestSupport.grantPermissions();
        Activity tour = splash(launcherIntent());
        assertTrue(tour instanceof ActivityTour);
        AppTestSupport.pressBack(tour);
        assertTrue(AppTestSupport.launch(AppTestSupport.nextStartedActivity(tour)) instanceof ActivityLogin);
    }
}
