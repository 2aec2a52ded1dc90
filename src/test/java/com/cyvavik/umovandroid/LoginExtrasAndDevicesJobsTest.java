package com.cyvavik.umovandroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionLogoff;
import com.cyvavik.umovandroid.model.LoginSettings;
import com.cyvavik.umovandroid.model.SettingsProperties;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.type.LoginType;
import com.cyvavik.umovandroid.view.ActivityLogin;
import com.cyvavik.umovandroid.view.ActivityTasksNew;
import com.cyvavik.umovandroid.view.NFCReaderActivityForTextPlainMimeType;
import com.cyvavik.umovandroid.view.NFCReaderActivityToGetTagIdAsDecimalFormat;
import com.cyvavik.umovandroid.view.WaitingNFCActivity;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;
import com.cyvavik.umovandroid.view.materialdesign.ActivityTasksMD;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6's automatic and NFC logins, job 11's login-screen tools, job 19's NFC reading and job 39's
 * helper APK installs, each from the program's start against the local server of stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UMovApplication.class)
public class LoginExtrasAndDevicesJobsTest {

    private static Path data;

    @BeforeClass
    public static void startServer() throws Exception {
        data = AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
        // The device has NFC, switched on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
    }

    @After
    public void tearDown() throws Exception {
        // The settings are cached for the process: put back the shipped login options.
        SettingsProperties shippedSettings = SettingsProperties.load();
        settings().setSuggestedAppUrl1(shippedSettings.getSuggestedAppUrl1());
        settings().setSuggestedAppDescription1(shippedSettings.getSuggestedAppDescription1());
        settings().setSuggestedAppImage1(shippedSettings.getSuggestedAppImage1());
        settings().setSuggestedAppPackage(shippedSettings.getSuggestedAppPackage());
        LoginSettings shipped = shippedSettings.getLoginSettings();
        loginSettings().setNotShowLoginScreen(shipped.getNotShowLoginScreen());
        loginSettings().setDefaultEnvironmentValue(shipped.getDefaultEnvironmentValue());
        loginSettings().setReadLoginDataFromNFC(shipped.getReadLoginDataFromNFC());
        AppTestSupport.setServerField("demo", "10-system-parameters.txt", "urlToDownloadScanAPK", "");
        AppTestSupport.setServerField("demo", "04-field.txt", "openCameraWithScanApp", "0");
    }

    // Job 6: with no login screen, the app logs a guest of the default workspace in on its own.
    @Test
    public void job6AutomaticLoginWithoutLoginScreenOpensTheTasks() throws Exception {
        loginSettings().setNotShowLoginScreen(true);
        loginSettings().setDefaultEnvironmentValue("demo");
        AppTestSupport.setServerField("demo", "10-system-parameters.txt", "changePassword", "0");
        AppTestSupport.grantPermissions();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Activity main = Robolectric.buildActivity(UMovMainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();

        assertTasks(AppTestSupport.followTo(main, ActivityLogin.class, ActivityTasksNew.class, ActivityTasksMD.class));
        assertEquals(LoginType.AUTOMATIC, new AgentService(main).getCurrentAgent().getLoginType());
    }

    // Job 6: the login screen listens for NFC tags; a tag with the login as JSON logs the user in.
    @Test
    public void job6NfcTagWithTheLoginLogsIn() throws Exception {
        loginSettings().setReadLoginDataFromNFC(true);
        AppTestSupport.setServerField("demo", "10-system-parameters.txt", "changePassword", "0");
        Activity login = AppTestSupport.startToLogin();

        assertEquals(View.VISIBLE, login.findViewById(R.id.activity_login_about_nfc_button).getVisibility());
        deliverTagToLogin(login, "{\"workspace\":\"demo\",\"user\":\"ana\",\"password\":\"1234\"}");

        assertTasks(AppTestSupport.followTo(login, ActivityTasksNew.class, ActivityTasksMD.class));
        assertEquals(LoginType.USER_WORKSPACE_PASSWORD_NFC, new AgentService(login).getCurrentAgent().getLoginType());
    }

    // A tag without a password is refused with the app's message; no login starts.
    @Test
    public void nfcTagWithoutPasswordIsRefused() throws Exception {
        loginSettings().setReadLoginDataFromNFC(true);
        Activity login = AppTestSupport.startToLogin();

        deliverTagToLogin(login, "{\"workspace\":\"demo\",\"user\":\"ana\"}");

        assertEquals(login.getString(R.string.invalidNFCLoginData), AppTestSupport.dialogMessage());
        assertNull(AppTestSupport.nextStartedActivity(login));
    }

    // Job 11: a known user on the login screen is changed by the menu of the user's field: after the
    // confirmation the data is cleared and the login screen comes back empty and editable.
    @Test
    public void job11ChangeUserClearsTheLoggedUser() throws Exception {
        Activity tasks = AppTestSupport.loginToTasks();
        AppTestSupport.clickDrawer(tasks, ActionLogoff.class);
        assertNotNull(AppTestSupport.dialogMessage());
        AppTestSupport.confirmDialog();
        Activity login = toLogin(tasks);
        EditText user = login.findViewById(R.id.activityLoginUser);
        assertEquals("ana", user.getText().toString());
        assertFalse(user.isEnabled());

        login.findViewById(R.id.btnPopupClearUser).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem clear = popup.getMenu().findItem(R.id.activity_login_menu_item_clear_user);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(clear);
        assertNotNull(AppTestSupport.dialogMessage());
        AppTestSupport.confirmDialog();

        Activity again = toLogin(login);
        EditText newUser = again.findViewById(R.id.activityLoginUser);
        assertEquals("", newUser.getText().toString());
        assertTrue(newUser.isEnabled());
    }

    // Job 11: about NFC, about (the info button's first option) and the Stemac exit (home screen) from the
    // login screen's buttons.
    @Test
    public void job11AboutAboutNfcAndStemacExit() throws Exception {
        loginSettings().setReadLoginDataFromNFC(true);
        ActivityLogin login = (ActivityLogin) AppTestSupport.startToLogin();

        login.findViewById(R.id.activity_login_about_nfc_button).performClick();
        assertEquals(login.getString(R.string.aboutNFC), AppTestSupport.dialogMessage());
        AppTestSupport.confirmDialog();

        AppTestSupport.waitForActionsToEnd();
        login.info(null);
        chooseOption(0);
        String about = AppTestSupport.dialogMessage();
        assertTrue(about, about.contains(login.getPackageManager().getPackageInfo(login.getPackageName(), 0).versionName));
        AppTestSupport.confirmDialog();
        AppTestSupport.waitForActionsToEnd();

        login.stemacExit(null);
        Intent home = AppTestSupport.nextStartedActivity(login);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    // Job 11: the diagnostics' GPS test shows its progress while the position is sought; the back
    // key closes it.
    @Test
    public void job11GpsTestIsClosedWithTheBackKey() throws Exception {
        ActivityLogin login = (ActivityLogin) AppTestSupport.startToLogin();

        login.actions(null);
        ListView options = (ListView) shownDialogView(R.id.layoutAlertDialogList_listView_list);
        options.performItemClick(null, 1, 1);
        Dialog progress = null;
        for (int wait = 0; wait < 200 && !(progress instanceof com.cyvavik.umovandroid.view.ProcessingDialog); wait++) {
            AppTestSupport.idle();
            Thread.sleep(50);
            progress = ShadowDialog.getLatestDialog();
        }
        assertTrue(String.valueOf(progress), progress instanceof com.cyvavik.umovandroid.view.ProcessingDialog && progress.isShowing());

        progress.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        AppTestSupport.idle();
        assertFalse(progress.isShowing());
        // The capture goes on behind the closed dialog: a fix ends it here, so that its timeout
        // does not show the result in a later test.
        AppTestSupport.simulateLocation(login, -30.0346, -51.2177);
        String result = AppTestSupport.dialogMessage();
        assertTrue(result, result.contains("-30.0346 -51.2177"));
    }

    // Job 11: the suggested app, not installed, opens its page in the app store.
    @Test
    public void job11SuggestedAppNotInstalledOpensItsStorePage() throws Exception {
        String store = "https://play.google.com/store/apps/details?id=com.example.suggested";
        settings().setSuggestedAppUrl1(store);
        settings().setSuggestedAppDescription1("Aplicativo sugerido");
        settings().setSuggestedAppImage1("umov_splash");
        settings().setSuggestedAppPackage("com.example.suggested");
        Activity login = AppTestSupport.startToLogin();

        View suggested = login.findViewById(R.id.suggestedAppsContainer);
        assertEquals(View.VISIBLE, suggested.getVisibility());
        suggested.performClick();

        Intent open = AppTestSupport.nextStartedActivity(login);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(store), open.getData());
    }

    // Job 19: the NFC field opens the waiting screen; a text tag read by the system's NFC dispatch
    // becomes the field's answer.
    @Test
    public void job19TextTagReadFromTheWaitingScreenBecomesTheFieldsAnswer() throws Exception {
        Activity fields = AppTestSupport.openWidgetFields();
        AppTestSupport.fieldView(fields, "Etiqueta NFC", R.id.ttTextBoxInputMethodButtonNew).performClick();
        Intent toWaiting = AppTestSupport.nextStartedActivity(fields);

        readTag(toWaiting, textTag("ETQ-42"), NFCReaderActivityForTextPlainMimeType.class);
        shadowOf(fields).receiveResult(toWaiting, Activity.RESULT_OK, null);
        AppTestSupport.idle();

        assertEquals("ETQ-42", AppTestSupport.component(9105).getAnswer());
        assertNull(UMovApplication.getInstance().getNFCCollectedValue());
    }

    // A tag without NDEF data goes to the reader of tag ids: its id, read backwards, in decimal;
    // the search bar of the task list then searches that value.
    @Test
    public void tagIdReadFromTheSearchBarIsSearchedInDecimal() throws Exception {
        TTActionBarActivity tasks = (TTActionBarActivity) AppTestSupport.loginToTasks();
        MenuItem search = shadowOf(tasks).getOptionsMenu().findItem(R.id.menuSearchTask);
        search.expandActionView();
        AppTestSupport.idle();
        search.getActionView().findViewById(R.id.search_layout_nfc).performClick();
        Intent toWaiting = AppTestSupport.nextStartedActivity(tasks);

        Tag tag = Tag.createMockTag(new byte[]{0x01, 0x02}, new int[0], new Bundle[0], 0L);
        readTag(toWaiting, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag),
                NFCReaderActivityToGetTagIdAsDecimalFormat.class);
        assertEquals("513", UMovApplication.getInstance().getNFCCollectedValue());
        shadowOf(tasks).receiveResult(toWaiting, Activity.RESULT_OK, null);

        assertEquals(languageValue(tasks, "message.taskNotFound"), AppTestSupport.dialogMessage());
    }

    // Job 39: a photo field that opens the scan app, with no scan app installed, offers its APK; once
    // confirmed it is downloaded from the server and handed to the package installer.
    @Test
    public void job39MissingScanAppIsDownloadedAndInstalled() throws Exception {
        AppTestSupport.setServerField("demo", "10-system-parameters.txt", "urlToDownloadScanAPK", "\\${base}/files/scan-app.apk");
        AppTestSupport.setServerField("demo", "04-field.txt", "openCameraWithScanApp", "1");
        Activity fields = AppTestSupport.openWidgetFields();

        AppTestSupport.fieldView(fields, "Foto", R.id.ttImage).performClick();
        assertEquals(fields.getString(R.string.noScanApp), AppTestSupport.dialogMessage());
        AppTestSupport.confirmDialog();

        Intent install = AppTestSupport.nextStartedActivity(fields);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The APK is kept in the app's own files, where no other app can replace it.
        assertTrue(install.getData().getPath(), install.getData().getPath().startsWith("/files/"));
        byte[] apk = Files.readAllBytes(data.resolve("files/scan-app.apk"));
        try (java.io.InputStream in = fields.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apk, readAll(in));
        }
    }

    // An APK address of the app store opens the store's page instead of downloading.
    @Test
    public void apkOfTheAppStoreOpensTheStorePage() throws Exception {
        String store = "https://play.google.com/store/apps/details?id=com.example.scan";
        AppTestSupport.setServerField("demo", "10-system-parameters.txt", "urlToDownloadScanAPK", store);
        AppTestSupport.setServerField("demo", "04-field.txt", "openCameraWithScanApp", "1");
        Activity fields = AppTestSupport.openWidgetFields();

        AppTestSupport.fieldView(fields, "Foto", R.id.ttImage).performClick();
        AppTestSupport.dialogMessage();
        AppTestSupport.confirmDialog();

        Intent open = AppTestSupport.nextStartedActivity(fields);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(store), open.getData());
    }

    /** Follows the screens the given one opens to the login screen, the tour left with back. */
    private static Activity toLogin(Activity from) throws Exception {
        Activity screen = from;
        do {
            if (screen instanceof com.cyvavik.umovandroid.view.ActivityTour) {
                AppTestSupport.pressBack(screen);
            }
            Intent next = AppTestSupport.nextStartedActivity(screen);
            screen = next == null ? null : AppTestSupport.launch(next);
        } while (screen != null && !(screen instanceof ActivityLogin));
        return screen;
    }

    /** The view with the given id in the dialog on screen, waiting a few seconds for it. */
    private static View shownDialogView(int id) throws Exception {
        for (int wait = 0; wait < 100; wait++) {
            AppTestSupport.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog.findViewById(id);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog with the view");
    }

    /** Taps the given row of the list of options on screen (the info button's about / help). */
    private static void chooseOption(int row) throws Exception {
        for (int wait = 0; wait < 100; wait++) {
            AppTestSupport.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            View list = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.simpleOptionRecyclerView);
            if (list != null) {
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
                ((android.view.ViewGroup) list).getChildAt(row).performClick();
                AppTestSupport.idle();
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no list of options");
    }

    private static String languageValue(Activity activity, String key) {
        return com.cyvavik.umovandroid.service.LanguageService.getValue(activity, key);
    }

    private static SettingsProperties settings() {
        return new SettingsPropertiesService(RuntimeEnvironment.getApplication()).getSettingsProperties();
    }

    private static LoginSettings loginSettings() {
        return settings().getLoginSettings();
    }

    private static void assertTasks(Activity screen) {
        assertTrue(String.valueOf(screen), screen instanceof ActivityTasksNew || screen instanceof ActivityTasksMD);
    }

    /**
     * The login screen's NFC foreground dispatch: the tag, matched by the screen's own filters,
     * comes back to it as a new intent through the screen's pending intent.
     */
    private static void deliverTagToLogin(Activity login, String json) throws Exception {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(login);
        assertTrue(shadowOf(adapter).getEnabledActivity() == login);
        NdefRecord record = NdefRecord.createMime("application/json", json.getBytes(StandardCharsets.UTF_8));
        Intent tag = ndefIntent(new NdefMessage(record), "application/json");
        boolean matched = false;
        for (IntentFilter filter : shadowOf(adapter).getFilters()) {
            matched |= filter.match(login.getContentResolver(), tag, false, "nfc") >= 0;
        }
        assertTrue(matched);
        java.lang.reflect.Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(login, tag);
        AppTestSupport.idle();
    }

    private static Intent textTag(String text) {
        return ndefIntent(new NdefMessage(NdefRecord.createTextRecord("pt", text)), "text/plain");
    }

    /** The NDEF_DISCOVERED intent the system sends for a tag holding the message. */
    private static Intent ndefIntent(NdefMessage message, String type) {
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 256);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, 1);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, 2);
        Tag tag = Tag.createMockTag(new byte[]{0x04, 0x11, 0x22}, new int[]{TagTechnology.NDEF}, new Bundle[]{ndef}, 0L);
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType(type)
                .putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
    }

    /**
     * The waiting screen is on top when the tag comes: the system starts the reader that the
     * manifest's filters name; the reader ends, the waiting screen resumes and ends with the value.
     */
    private static void readTag(Intent toWaiting, Intent tag, Class<? extends Activity> expectedReader) throws Exception {
        ActivityController<WaitingNFCActivity> waiting = Robolectric.buildActivity(WaitingNFCActivity.class, toWaiting).setup();
        AppTestSupport.idle();
        ResolveInfo reader = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tag, 0);
        assertEquals(expectedReader.getName(), reader.activityInfo.name);
        waiting.pause();
        Activity readerScreen = AppTestSupport.launch(tag.setClassName(reader.activityInfo.packageName, reader.activityInfo.name));
        assertTrue(readerScreen.isFinishing());
        waiting.resume();
        AppTestSupport.idle();
        assertTrue(waiting.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(waiting.get()).getResultCode());
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
