package com.cyvavik.umovandroid;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.component.address.ActivityAddressSectionField;
import com.cyvavik.umovandroid.component.input.solvilio.ActivitySolvilioScanner;
import com.cyvavik.umovandroid.view.ActivityCamera;
import com.cyvavik.umovandroid.view.ActivityConfirmPhoto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = UMovApplication.class)
public class WidgetsJobsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** From the program's start to the fields screen of the seed task "Visita Widgets". */
    private static Activity openWidgetFields() throws Exception {
        // The device's external storage has 1 GB free (the app asks for the system parameter's 50 MB).
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        Activity screen = AppTestSupport.loginToTasks();
        ListView list = screen.findViewById(R.id.activityTasks_listView);
        for (int i = 0; i < list.getCount(); i++) {
            if ("Visita Widgets".equals(((Task) list.getAdapter().getItem(i)).getDescription())) {
                list.performItemClick(null, i, 0);
            }
        }
        screen = AppTestSupport.launch(AppTestSupport.nextStartedActivity(screen));
        org.robolectric.Shadows.shadowOf(screen).clickMenuItem(R.id.menu_activity_task_new_execute);
        for (int step = 0; step < 8; step++) {
            Intent next = AppTestSupport.nextStartedActivity(screen);
            System.out.println("widgets: next " + next);
            if (next == null) {
                return screen;
            }
            screen = AppTestSupport.launch(next);
            System.out.println("widgets: reached " + screen.getClass().getName());
        }
        return screen;
    }

    /** The view with the given id inside the fields screen's component labelled with the field's name. */
    private static android.view.View fieldView(Activity fields, String label, int id) {
        android.view.ViewGroup components = fields.findViewById(R.id.activity_fields_components);
        android.view.View found = null;
        for (int i = 0; i < components.getChildCount(); i++) {
            android.view.View child = components.getChildAt(i);
            java.util.ArrayList<android.view.View> labels = new java.util.ArrayList<>();
            child.findViewsWithText(labels, label, android.view.View.FIND_VIEWS_WITH_TEXT);
            if (!labels.isEmpty() && child.findViewById(id) != null) {
                found = child.findViewById(id);
            }
        }
        return found;
    }

    /** The fields screen's component of the seed field with the given id. */
    private static com.cyvavik.umovandroid.component.TTComponent component(long fieldId) {
        for (com.cyvavik.umovandroid.component.TTComponent c : com.cyvavik.umovandroid.manager.TaskExecutionManager.getInstance().getCurrentComponents()) {
            if (c.getSectionField().getId() == fieldId) {
                return c;
            }
        }
        return null;
    }

    /** Clicks the screen's button that shows the given text. */
    private static void clickText(Activity screen, int text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(text), android.view.View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        AppTestSupport.idle();
    }

    /** Hands the finished child's result to the activity that started it for a result. */
    private static void returnResult(Activity child, Activity parent, Intent started) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppTestSupport.idle();
    }

    /** Waits up to a few seconds for the component's answer (the screens save on background threads). */
    private static String answerOf(long fieldId) throws InterruptedException {
        for (int wait = 0; wait < 100 && android.text.TextUtils.isEmpty(component(fieldId).getAnswer()); wait++) {
            AppTestSupport.idle();
            Thread.sleep(50);
        }
        return component(fieldId).getAnswer();
    }

    @Test
    public void job17PhotoIsTakenWithTheEmbeddedCameraConfirmedAndBecomesTheFieldsAnswer() throws Exception {
        Activity fields = openWidgetFields();
        fieldView(fields, "Foto", R.id.ttImage).performClick();
        Intent toCamera = AppTestSupport.nextStartedActivity(fields);
        Activity camera = AppTestSupport.launch(toCamera);
        assertTrue(camera instanceof ActivityCamera);
        clickText(camera, R.string.layout_take_picture);
        Intent toConfirm = AppTestSupport.nextStartedActivity(camera);
        Activity confirm = AppTestSupport.launch(toConfirm);
        assertTrue(confirm instanceof ActivityConfirmPhoto);
        clickText(confirm, R.string.layout_confirm);
        returnResult(confirm, camera, toConfirm);
        returnResult(camera, fields, toCamera);
        String answer = answerOf(9101);
        System.out.println("widgets: photo answer " + answer);
        assertTrue(new java.io.File(answer).length() > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the signature pad finds the strokes in its bitmap's pixels
    public void job17SignatureIsDrawnSavedAndBecomesTheFieldsAnswer() throws Exception {
        Activity fields = openWidgetFields();
        fieldView(fields, "Assinatura", R.id.ttImage).performClick();
        Intent toDraw = AppTestSupport.nextStartedActivity(fields);
        Activity draw = AppTestSupport.launch(toDraw);
        android.view.View pad = draw.findViewById(R.id.signaturePad);
        long t = android.os.SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_MOVE, 120, 30, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, 120, 30, 0));
        shadowOf(draw).clickMenuItem(R.id.saveDraw);
        for (int wait = 0; wait < 100 && !draw.isFinishing(); wait++) {
            AppTestSupport.idle();
            Thread.sleep(50);
        }
        returnResult(draw, fields, toDraw);
        String answer = answerOf(9102);
        System.out.println("widgets: draw answer " + answer);
        assertTrue(new java.io.File(answer).length() > 0);
    }

    @Test
    public void job18BarcodeFieldOpensTheBarcodeSdkWhoseLicenceIsRefused() throws Exception {
        Activity fields = openWidgetFields();
        fieldView(fields, "Codigo de barras", R.id.ttTextBoxInputMethodButtonNew).performClick();
        Activity scanner = AppTestSupport.launch(AppTestSupport.nextStartedActivity(fields));
        assertTrue(scanner instanceof ActivitySolvilioScanner);
        // The reader connects on its own thread; registering the licence is part of opening it.
        boolean refused = false;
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
    public void job20AddressFieldOpensTheAddressScreen() throws Exception {
        Activity fields = openWidgetFields();
        fieldView(fields, "Endereco", R.id.ttAddressEditGeocordinates).performClick();
        Activity address = AppTestSupport.launch(AppTestSupport.nextStartedActivity(fields));
        assertTrue(address instanceof ActivityAddressSectionField);
    }
}
