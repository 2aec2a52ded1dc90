/*
 * Robolectric tests that drive the login screen's flows end to end against a local server: sign-in
 * with an SMS code, Facebook, sign-up, password recovery and the diagnostics menu. Each test
 * starts from freshProcess and a new server in setUp. It then changes the cached settings or a
 * server field, clicks through the screens with AppTestSupport.followTo, and checks the screen
 * reached, a dialog message, or the server's files under data. tearDown puts back the four
 * settings the tests change. Helpers poll with idle and short sleeps until a condition holds or a
 * bound runs out.
 */
package com.cyvavik.umovandroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.model.SettingsProperties;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.view.ActivityChangePasswordNew;
import com.cyvavik.umovandroid.view.ActivityForgotMyPassword;
import com.cyvavik.umovandroid.view.ActivityLogin;
import com.cyvavik.umovandroid.view.ActivityResetPasswordUsingSMS;
import com.cyvavik.umovandroid.view.ActivitySignUp;
import com.cyvavik.umovandroid.view.ActivitySignUpWithFacebook;
import com.cyvavik.umovandroid.view.ActivityTasksNew;
import com.cyvavik.umovandroid.view.ActivityTwoPhasesSMSAuthenticationVerificationInput;
import com.cyvavik.umovandroid.view.materialdesign.ActivityTasksMD;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The flows that start on the login screen (jobs 7 to 11), each from the program's start and
 * driven by the screens' own buttons, against the local server with a fresh copy of stubs/data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UMovApplication.class)
public class LoginScreenFlowsTest {

    /**
     * Root directory returned by startServer; serverState and serverText resolve their files
     * against it, so it is reassigned for each test before any read.
     */
    private Path data;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
        data = AppTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // The settings are cached for the process: put back the shipped login options.
        SettingsProperties shipped = SettingsProperties.load();
        // Restores exactly the four settings the tests change, using values loaded fresh from the
        // shipped file, so one test's switches cannot leak into the next through the process-wide
        // cache.
        settings().getLoginSettings().setTwoStepsSMSAuthentication(shipped.getLoginSettings().getTwoStepsSMSAuthentication());
        settings().getLoginSettings().setAuthenticationByFacebook(shipped.getLoginSettings().getAuthenticationByFacebook());
        settings().setShowSignUp(shipped.isShowSignUp());
        settings().setDefaultWorkspace(shipped.getDefaultWorkspace());
        // The server is stopped only after the settings are restored.
        AppTestSupport.stopServer();
    }

    // Job 7: the login asks for a code by SMS; a resent code confirms it and the login goes on.
    @Test
    public void twoFactorSmsLoginConfirmsTheResentCode() throws Exception {
        // Switched on before the login so the login button leads to the code screen rather than
        // straight to tasks.
        settings().getLoginSettings().setTwoStepsSMSAuthentication(true);
        // Set to 0 before logging in; job 10 leaves this field alone, and its login lands on the
        // change-password screen.
        AppTestSupport.setServerField("demo", "10-system-parameters.txt", "changePassword", "0");
        Activity verification = smsLogin("ana");
        // The server keys its state by user and workspace joined with a dot, so "ana" in workspace
        // "demo" is "ana.demo".
        String firstCode = serverState("verificationCodes", "ana.demo");

        verification.findViewById(R.id.resendSMSButton).performClick();
        // The resend holds the screen (one action at a time) until it says the SMS went.
        waitUntil(() -> verification.getString(R.string.resendSMSRequestSuccessMessage).equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> verification.findViewById(R.id.resendSMSButton).isEnabled());
        // A short pause and another idle pass before the state file is read again after the
        // resend.
        Thread.sleep(500);
        AppTestSupport.idle();
        // A differing code proves the resend replaced the first one; the fresh value is then typed
        // and confirmed.
        assertFalse(firstCode.equals(serverState("verificationCodes", "ana.demo")));
        confirmCode(verification, serverState("verificationCodes", "ana.demo"));

        // followTo is given both task screens, and assertTasks accepts either of them.
        assertTasks(AppTestSupport.followTo(verification, ActivityTasksNew.class, ActivityTasksMD.class));
    }

    // Job 8: an unknown Facebook account signs up, is linked to the new user and logs in with it.
    @Test
    public void facebookLoginSignsTheUnknownAccountUpAndLogsIn() throws Exception {
        settings().getLoginSettings().setAuthenticationByFacebook(true);
        AppTestSupport.setServerField("demo", "10-system-parameters.txt", "changePassword", "0");
        // Only the workspace is typed; the Facebook button supplies the account instead of a user
        // and password.
        Activity login = AppTestSupport.startToLogin();
        type(login, R.id.activityLoginWorkspace, "demo");

        login.findViewById(R.id.activityLoginAuthFacebook).performClick();
        Activity signUp = AppTestSupport.followTo(login, ActivitySignUpWithFacebook.class);
        type(signUp, R.id.password, "fb123");
        type(signUp, R.id.passwordConfirmation, "fb123");
        // The menu's OK item submits the password pair typed on the Facebook sign-up form.
        shadowOf(signUp).clickMenuItem(R.id.menu_ok);

        assertTasks(AppTestSupport.followTo(signUp, ActivityTasksNew.class, ActivityTasksMD.class));
        assertEquals("carla@demo.local.demo", serverState("facebook", "fb-token-carla"));
    }

    // Job 9: the sign-up screen registers the user through the public API, then logs it in.
    @Test
    public void signUpRegistersTheUserAndLogsIn() throws Exception {
        // Shows the sign-up link, fixes the workspace to demo and sets changePassword to 0, so
        // after registering the login goes straight to tasks.
        allowSignUp();
        Activity signUp = openSignUp();
        fillSignUp(signUp, "davi");

        shadowOf(signUp).clickMenuItem(R.id.menu_activity_signup_register);

        assertTasks(AppTestSupport.followTo(signUp, ActivityTasksNew.class, ActivityTasksMD.class));
        // 35-added.txt is the server's record of added users; the new login appears with the
        // workspace suffix, "davi.demo".
        assertTrue(serverText("state/demo/35-added.txt").contains("login = davi.demo"));
    }

    // Job 9: a password with a plus sign reaches the API as typed, so the new user logs in with it.
    @Test
    public void signUpKeepsAPasswordWithAPlusSign() throws Exception {
        allowSignUp();
        Activity signUp = openSignUp();
        fillSignUp(signUp, "elis");
        // Overwrites the "s3nha" that fillSignUp put in both password fields, so the plus sign is
        // the only difference from the plain sign-up test.
        type(signUp, R.id.activity_signup_password, "s3+nha");
        type(signUp, R.id.activity_signup_password_confirmation, "s3+nha");

        shadowOf(signUp).clickMenuItem(R.id.menu_activity_signup_register);

        assertTasks(AppTestSupport.followTo(signUp, ActivityTasksNew.class, ActivityTasksMD.class));
    }

    // Job 10: recovery by an SMS code, then the password changed by force after the login.
    @Test
    public void passwordRecoveredBySmsCodeThenChangedByForce() throws Exception {
        // openForgotPassword has already sent the request for bruno, so the server has a recovery
        // code on file.
        Activity forgot = openForgotPassword("bruno");
        Activity reset = AppTestSupport.followTo(forgot, ActivityResetPasswordUsingSMS.class);
        // The code is read from the server's recoverCodes file, since no SMS can be received here.
        type(reset, R.id.activity_reset_password_using_sms_code_edit_text, serverState("recoverCodes", "bruno.demo"));
        type(reset, R.id.activity_reset_password_using_sms_password_edit_text, "nova1");
        type(reset, R.id.activity_reset_password_using_sms_password_confirmation_edit_text, "nova1");
        reset.findViewById(R.id.activity_reset_password_using_sms_ok).performClick();
        // The server's confirmation must be showing before the new password is used.
        assertEquals("Senha alterada.", AppTestSupport.dialogMessage());

        // changePassword is not set to 0 here, and the first login with the new password is sent
        // to the change-password screen.
        Activity login = AppTestSupport.startToLogin();
        AppTestSupport.typeLogin(login, "demo", "bruno", "nova1");
        Activity change = AppTestSupport.followTo(login, ActivityChangePasswordNew.class);
        type(change, R.id.activityChangePasswordCurrentPassword, "nova1");
        type(change, R.id.activityChangePasswordNewPassword, "nova2");
        type(change, R.id.activityChangePasswordRepeatPassword, "nova2");
        change.findViewById(R.id.activityChangePasswordOk).performClick();

        // A successful change returns to the login screen, and the server's password file for the
        // demo workspace then holds the second password.
        assertTrue(AppTestSupport.followTo(change, ActivityLogin.class) instanceof ActivityLogin);
        assertEquals("nova2", serverState("demo/passwords", "bruno.demo"));
    }

    // Job 11: the login screen's diagnostics show the device id.
    @Test
    public void diagnosticsShowTheDeviceId() throws Exception {
        ActivityLogin login = (ActivityLogin) AppTestSupport.startToLogin();

        // actions opens the diagnostics list dialog; waitForList polls until it is showing.
        login.actions(null);
        ListView options = waitForList();
        // The entry at position 3 (id 3) is the device id; the GPS test below uses position 1.
        options.performItemClick(null, 3, 3);

        // The expected id is computed by the same service the app uses, so no fixed value is
        // needed.
        assertEquals(new PhoneParametersService(login).getuMovDeviceId(), AppTestSupport.dialogMessage());
    }

    // Job 11: the diagnostics' GPS test captures the device's fix and shows its coordinates.
    @Test
    public void diagnosticsGpsTestShowsTheCoordinates() throws Exception {
        ActivityLogin login = (ActivityLogin) AppTestSupport.startToLogin();

        login.actions(null);
        waitForList().performItemClick(null, 1, 1);
        LocationManager locations = (LocationManager) login.getSystemService(Context.LOCATION_SERVICE);
        // The fix is simulated only after the app has registered a location listener; before that
        // nothing would receive it.
        waitUntil(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty());
        AppTestSupport.simulateLocation(login, -30.0346, -51.2177);

        String message = AppTestSupport.dialogMessage();
        // The coordinates must appear with a single space between them; the full message is the
        // failure text.
        assertTrue(message, message.contains("-30.0346 -51.2177"));
    }

    // A wrong code is refused with the server's message; the code screen stays.
    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        settings().getLoginSettings().setTwoStepsSMSAuthentication(true);
        Activity verification = smsLogin("ana");

        // Any code other than the one on file; the server answers with its own refusal text.
        confirmCode(verification, "000000");

        assertEquals("Código de verificação inválido.", AppTestSupport.dialogMessage());
        // No next activity means the flow stayed on the code screen.
        assertNull(AppTestSupport.nextStartedActivity(verification));
    }

    // A login that already exists is refused by the API: the app's message, and the form stays.
    @Test
    public void signUpOfAnExistingLoginIsRefused() throws Exception {
        allowSignUp();
        Activity signUp = openSignUp();
        fillSignUp(signUp, "ana");

        shadowOf(signUp).clickMenuItem(R.id.menu_activity_signup_register);

        // The expected text is the app's translation for the API error key, not the server's raw
        // message.
        assertEquals(LanguageService.getValue(signUp, "api.cantInsertOrUpdateAgent"), AppTestSupport.dialogMessage());
        assertFalse(signUp.isFinishing());
    }

    // Recovery for an unknown user: the server's message, and no code screen.
    @Test
    public void recoveryOfAnUnknownUserIsRefused() throws Exception {
        Activity forgot = openForgotPassword("zeca");

        assertEquals("Usuário desconhecido.", AppTestSupport.dialogMessage());
        assertNull(AppTestSupport.nextStartedActivity(forgot));
    }

    /**
     * A new service on each call, but it returns the process-wide cached settings, so a change
     * made through one call is seen by the app and by later calls.
     */
    private static SettingsProperties settings() {
        return new SettingsPropertiesService(RuntimeEnvironment.getApplication()).getSettingsProperties();
    }

    private static void allowSignUp() throws Exception {
        settings().setShowSignUp(true);
        settings().setDefaultWorkspace("demo");
        AppTestSupport.setServerField("demo", "10-system-parameters.txt", "changePassword", "0");
    }

    /** Login screen → (SMS login) the code screen, the code sent by the server. */
    private static Activity smsLogin(String user) throws Exception {
        Activity login = AppTestSupport.startToLogin();
        type(login, R.id.activityLoginWorkspace, "demo");
        type(login, R.id.activityLoginUser, user);
        login.findViewById(R.id.activityLoginDoLogin).performClick();
        return AppTestSupport.followTo(login, ActivityTwoPhasesSMSAuthenticationVerificationInput.class);
    }

    /**
     * The code is typed and sent with the screen's confirm button, whether or not it is the right
     * one.
     */
    private static void confirmCode(Activity verification, String code) {
        type(verification, R.id.activity_two_phases_sms_authentication_verification_input_edit_text, code);
        verification.findViewById(R.id.confirmToken).performClick();
    }

    private static Activity openSignUp() throws Exception {
        Activity login = AppTestSupport.startToLogin();
        login.findViewById(R.id.activity_login_signUp).performClick();
        return AppTestSupport.followTo(login, ActivitySignUp.class);
    }

    private static void fillSignUp(Activity signUp, String user) {
        type(signUp, R.id.activity_signup_username, user + " Teste");
        type(signUp, R.id.activity_signup_login, user);
        type(signUp, R.id.activity_signup_password, "s3nha");
        type(signUp, R.id.activity_signup_password_confirmation, "s3nha");
        type(signUp, R.id.activity_signup_email, user + "@demo.local");
    }

    /** Login screen → forgot password, the user typed and sent with the screen's menu. */
    private static Activity openForgotPassword(String user) throws Exception {
        Activity login = AppTestSupport.startToLogin();
        login.findViewById(R.id.activity_login_forgotMyPassword).performClick();
        Activity forgot = AppTestSupport.followTo(login, ActivityForgotMyPassword.class);
        type(forgot, R.id.activity_forgotmypassword_workspace, "demo");
        type(forgot, R.id.activity_forgotmypassword_username, user);
        // The forgot-password screen's send item uses the same menu id as the sign-up screen's
        // register item.
        shadowOf(forgot).clickMenuItem(R.id.menu_activity_signup_register);
        return forgot;
    }

    private static void assertTasks(Activity screen) {
        // The screen's string form is the failure message, naming the screen actually reached.
        assertTrue(String.valueOf(screen), screen instanceof ActivityTasksNew || screen instanceof ActivityTasksMD);
    }

    /**
     * The view for the id must be an EditText, or the cast throws.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static ListView waitForList() throws Exception {
        // At most 100 rounds of idle plus 50 ms, about five seconds of sleep, before the test
        // fails.
        for (int wait = 0; wait < 100; wait++) {
            AppTestSupport.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the latest dialog is checked, and only while it is showing and contains the
            // list view; another dialog in front counts as not ready.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.layoutAlertDialogList_listView_list) != null) {
                return (ListView) dialog.findViewById(R.id.layoutAlertDialogList_listView_list);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no list dialog");
    }

    /** A value the server keeps under state/ (codes, sessions, passwords, linked accounts). */
    private String serverState(String file, String key) throws Exception {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(data.resolve("state/" + file + ".properties").toFile())) {
            properties.load(in);
        }
        return properties.getProperty(key);
    }

    private String serverText(String file) throws Exception {
        // Reads the whole file as UTF-8, with the path taken relative to the server's data
        // directory.
        return new String(Files.readAllBytes(data.resolve(file)), StandardCharsets.UTF_8);
    }

    /**
     * Lets the waiting lambdas throw checked exceptions, for example serverState's IO errors.
     */
    private interface Condition {
        boolean holds() throws Exception;
    }

    private static void waitUntil(Condition condition) throws Exception {
        // At most 200 rounds of 50 ms, about ten seconds; the condition is evaluated again on each
        // round, so it has to be repeatable.
        for (int wait = 0; wait < 200 && !condition.holds(); wait++) {
            AppTestSupport.idle();
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a timeout fails here instead of returning quietly.
        assertTrue(condition.holds());
    }
}
