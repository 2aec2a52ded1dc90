package com.cyvavik.umovandroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.model.LoginSettings;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.view.ActivityChangePasswordNew;
import com.cyvavik.umovandroid.view.ActivityLogin;
import com.cyvavik.umovandroid.view.ActivityTour;
import com.cyvavik.umovandroid.view.ActivityTwoPhasesSMSAuthenticationVerificationInput;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The flows that start on the login screen (jobs 7 to 11), each from the program's start and
 * driven by the screens' own buttons, against the local server with a fresh copy of stubs/data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UMovApplication.class)
public class LoginScreenFlowsTest {

    private Path data;

    @Before
    public void setUp() throws Exception {
        data = AppTestSupport.startServer();
        // The settings are cached for the process: every test starts from the shipped login options.
        LoginSettings loginSettings = settings().getLoginSettings();
        loginSettings.setTwoStepsSMSAuthentication(false);
        loginSettings.setAuthenticationByFacebook(false);
        settings().setShowSignUp(false);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    // Job 7: the login asks for a code by SMS; a resent code confirms it and the login goes on.
    @Test
    public void twoFactorSmsLoginResendsAndConfirmsTheCode() throws Exception {
        settings().getLoginSettings().setTwoStepsSMSAuthentication(true);
        Activity verification = login("demo", "ana");
        assertTrue(verification instanceof ActivityTwoPhasesSMSAuthenticationVerificationInput);
        String firstCode = serverState("verificationCodes", "ana.demo");

        verification.findViewById(R.id.resendSMSButton).performClick();
        waitUntil(() -> !firstCode.equals(serverState("verificationCodes", "ana.demo")));
        type(verification, R.id.activity_two_phases_sms_authentication_verification_input_edit_text, serverState("verificationCodes", "ana.demo"));
        verification.findViewById(R.id.confirmToken).performClick();

        assertTrue(next(verification) instanceof ActivityChangePasswordNew);
    }

    private static com.cyvavik.umovandroid.model.SettingsProperties settings() {
        return new SettingsPropertiesService(RuntimeEnvironment.getApplication()).getSettingsProperties();
    }

    /** Starts the program as its launcher does and follows it to the login screen. */
    private static ActivityLogin startToLoginScreen() throws Exception {
        AppTestSupport.grantPermissions();
        Activity screen = Robolectric.buildActivity(UMovMainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        AppTestSupport.idle();
        while (!(screen instanceof ActivityLogin)) {
            if (screen instanceof ActivityTour) {
                AppTestSupport.pressBack(screen);
            }
            screen = next(screen);
        }
        return (ActivityLogin) screen;
    }

    /** Types workspace and user on the login screen and presses its enter button; the next screen. */
    private static Activity login(String workspace, String user) throws Exception {
        ActivityLogin login = startToLoginScreen();
        type(login, R.id.activityLoginWorkspace, workspace);
        type(login, R.id.activityLoginUser, user);
        login.findViewById(R.id.activityLoginDoLogin).performClick();
        return next(login);
    }

    private static Activity next(Activity from) throws Exception {
        Intent intent = AppTestSupport.nextStartedActivity(from);
        assertNotNull("no screen followed " + from.getClass().getSimpleName() + "; " + dialogMessage(), intent);
        return AppTestSupport.launch(intent);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The message of the dialog on screen, waiting a few seconds for the action to show it. */
    private static String dialogMessage() throws InterruptedException {
        for (int wait = 0; wait < 100; wait++) {
            AppTestSupport.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing()) {
                return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
            }
            Thread.sleep(50);
        }
        return null;
    }

    private String serverState(String file, String key) throws Exception {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(data.resolve("state/" + file + ".properties").toFile())) {
            properties.load(in);
        }
        return properties.getProperty(key);
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    private static void waitUntil(Condition condition) throws Exception {
        for (int wait = 0; wait < 200 && !condition.holds(); wait++) {
            AppTestSupport.idle();
            Thread.sleep(50);
        }
        assertTrue(condition.holds());
    }
}
