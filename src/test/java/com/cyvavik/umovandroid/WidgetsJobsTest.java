/*
 * Exercises the field widgets of the widgets task's fields screen: the photo taken with the
 * embedded camera, the edited and cropped photo, the signature pad, barcode and QR code reading,
 * and the address screen. Each test resets the process state, starts the local server and opens
 * the fields screen. It clicks a widget's view, then either launches and drives the started screen
 * or feeds a result straight back, and checks the answer stored for the field. A child screen's
 * result goes back to its parent through returnResult, which first requires the child to be
 * finishing.
 */
package com.cyvavik.umovandroid;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.component.TTTextBoxNew;
import com.cyvavik.umovandroid.component.address.ActivityAddressSectionField;
import com.cyvavik.umovandroid.component.address.UMovAddress;
import com.cyvavik.umovandroid.component.editphoto.ActivityEditPhotoView;
import com.cyvavik.umovandroid.component.input.solvilio.ActivitySolvilioScanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = UMovApplication.class)
public class WidgetsJobsTest {

    /**
     * A reset state and a started server for each test; JUnit runs tearDown even after a failure,
     * so the server is always stopped.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Hands the finished child's result to the activity that started it for a result. */
    private static void returnResult(Activity child, Activity parent, Intent started) {
        // A result is handed back only once the child has called finish, so a child that is still
        // open fails here instead of passing on a result it never set.
        assertTrue(child.isFinishing());
        AppTestSupport.returnResult(child, parent, started);
    }

    @Test
    public void job17PhotoIsTakenWithTheEmbeddedCameraConfirmedAndBecomesTheFieldsAnswer() throws Exception {
        Activity fields = AppTestSupport.openWidgetFields();
        AppTestSupport.fieldView(fields, "Foto", R.id.ttImage).performClick();
        AppTestSupport.takePhotoWithTheEmbeddedCamera(fields);
        // The answer is a file path; a non-empty file at that path shows the photo was written.
        assertTrue(new java.io.File(AppTestSupport.answerOf(9101)).length() > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the edit screen decodes the photo from its content uri
    public void job17EditedPhotoIsCroppedFromTheFieldsEditScreenAndSavedAsTheAnswer() throws Exception {
        // Set on the server before the fields screen opens, so the second click on the photo
        // reaches the edit screen.
        AppTestSupport.setServerField("demo", "04-field.txt", "hasEditPhoto", "1");
        Activity fields = AppTestSupport.openWidgetFields();
        AppTestSupport.fieldView(fields, "Foto", R.id.ttImage).performClick();
        AppTestSupport.takePhotoWithTheEmbeddedCamera(fields);
        java.io.File answer = new java.io.File(AppTestSupport.answerOf(9101));
        // The answer file's time is set to zero, so the final check can tell whether the file was
        // written again by the edit.
        answer.setLastModified(0);
        // Clearing the recorded starts makes the edit screen the next started activity, not a
        // start left over from taking the photo.
        shadowOf(fields).clearNextStartedActivities();
        AppTestSupport.fieldView(fields, "Foto", R.id.ttImage).performClick();
        Activity edit = AppTestSupport.launch(AppTestSupport.nextStartedActivity(fields));
        assertTrue(edit instanceof ActivityEditPhotoView);
        shadowOf(edit).clickMenuItem(R.id.menu_item_crop);
        Intent toCrop = AppTestSupport.nextStartedActivity(edit);
        // The crop screen is launched and its result returned to the edit screen without any
        // input, so returnResult requires the crop screen to be finishing already.
        returnResult(AppTestSupport.launch(toCrop), edit, toCrop);
        shadowOf(edit).clickMenuItem(R.id.menu_item_confirm_edit_photo);
        // Pending actions are awaited before the edit screen's state and the file are checked.
        AppTestSupport.waitForActionsToEnd();
        assertTrue(edit.isFinishing());
        // A modified time above zero means the file was written after the reset.
        assertTrue(answer.lastModified() > 0 && answer.length() > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the signature pad finds the strokes in its bitmap's pixels
    public void job17SignatureIsDrawnSavedAndBecomesTheFieldsAnswer() throws Exception {
        Activity fields = AppTestSupport.openWidgetFields();
        AppTestSupport.fieldView(fields, "Assinatura", R.id.ttImage).performClick();
        Intent toDraw = AppTestSupport.nextStartedActivity(fields);
        Activity draw = AppTestSupport.launch(toDraw);
        android.view.View pad = draw.findViewById(R.id.signaturePad);
        // One stroke: down, two moves and up, all sharing the same down time, with event times
        // rising by 20 ms and coordinates in the pad's own pixels.
        long t = android.os.SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_MOVE, 120, 30, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, 120, 30, 0));
        shadowOf(draw).clickMenuItem(R.id.saveDraw);
        // Polls up to 100 times with 50 ms sleeps until saving finishes the drawing screen.
        for (int wait = 0; wait < 100 && !draw.isFinishing(); wait++) {
            AppTestSupport.idle();
            Thread.sleep(50);
        }
        returnResult(draw, fields, toDraw);
        String answer = AppTestSupport.answerOf(9102);
        System.out.println("widgets: draw answer " + answer);
        // A non-empty file at the answer's path shows the signature was saved.
        assertTrue(new java.io.File(answer).length() > 0);
    }

    @Test
    public void job18BarcodeFieldOpensTheBarcodeSdkWhoseLicenceIsRefused() throws Exception {
        Activity fields = AppTestSupport.openWidgetFields();
        // Clicks the input method button of the barcode field, which starts the scanner screen.
        AppTestSupport.fieldView(fields, "Codigo de barras", R.id.ttTextBoxInputMethodButtonNew).performClick();
        Activity scanner = AppTestSupport.launch(AppTestSupport.nextStartedActivity(fields));
        assertTrue(scanner instanceof ActivitySolvilioScanner);
        // The reader connects on its own thread; registering the licence is part of opening it.
        boolean refused = false;
        // refused turns true once any log entry has a tag starting with "REG_" and a message not
        // ending in ": OK". The whole log is scanned again each round, for up to 100 rounds of 50
        // ms.
        for (int wait = 0; wait < 100 && !refused; wait++) {
            AppTestSupport.idle();
            Thread.sleep(50);
            for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
                refused |= item.tag.startsWith("REG_") && !item.msg.endsWith(": OK");
            }
        }
        assertTrue(refused);
    }

    @Test
    public void job18ScannedCodeBecomesTheCodeFieldsAnswer() throws Exception {
        // The code is delivered as the reader's result; the field must store it unchanged.
        scanIntoTheQrCodeField("BMB-2026-0412");
        assertEquals("BMB-2026-0412", AppTestSupport.answerOf(9104));
    }

    @Test
    public void job20AddressFieldOpensTheAddressScreen() throws Exception {
        Activity fields = AppTestSupport.openWidgetFields();
        AppTestSupport.fieldView(fields, "Endereco", R.id.ttAddressEditGeocordinates).performClick();
        Activity address = AppTestSupport.launch(AppTestSupport.nextStartedActivity(fields));
        assertTrue(address instanceof ActivityAddressSectionField);

        // Reloading from the number field takes the geocoded zipcode that completes the typed one.
        UMovAddress typed = new UMovAddress();
        typed.setZipCode("12345");
        ((ActivityAddressSectionField) address).fillFieldsFromUMovAddress(typed, false);
        UMovAddress geocoded = new UMovAddress();
        geocoded.setZipCode("12345-678");
        ((ActivityAddressSectionField) address).fillFieldsFromUMovAddress(geocoded, true);
        // The zipcode box is read by reflection from the screen's private field; its answer is
        // expected without the dash of the geocoded value.
        java.lang.reflect.Field zipcode = ActivityAddressSectionField.class.getDeclaredField("zipcode");
        zipcode.setAccessible(true);
        assertEquals("12345678", ((TTTextBoxNew) zipcode.get(address)).getAnswer());
    }

    @Test
    public void job18CodeRefusedAfterTheScanShowsTheExpressionsMessageAsAToast() throws Exception {
        // The extra server data makes the app refuse the scanned code, and the test compares the
        // latest toast's text with the message it expects.
        AppTestSupport.addServerData("26-scan-toast-expression.txt");
        scanIntoTheQrCodeField("BMB-2026-0412");
        assertEquals("Codigo recusado", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the widgets task's fields and reads that code into its QR code field through the QR Droid app. */
    private static void scanIntoTheQrCodeField(String code) throws Exception {
        // The QR Droid app, which the workspace's QR code fields read with (feature 1027), is installed.
        ComponentName qrDroid = new ComponentName("la.droid.qr", "la.droid.qr.Scan");
        IntentFilter scan = new IntentFilter("la.droid.qr.scan");
        scan.addCategory(Intent.CATEGORY_DEFAULT);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(qrDroid);
        packages.addIntentFilterForActivity(qrDroid, scan);
        Activity fields = AppTestSupport.openWidgetFields();
        AppTestSupport.fieldView(fields, "QR Code", R.id.ttTextBoxInputMethodButtonNew).performClick();
        // The reader is never launched: its result goes straight to the fields screen, with the
        // code under the result extra.
        Intent reader = AppTestSupport.nextStartedActivity(fields);
        shadowOf(fields).receiveResult(reader, Activity.RESULT_OK, new Intent().putExtra("la.droid.qr.result", code));
    }
}
