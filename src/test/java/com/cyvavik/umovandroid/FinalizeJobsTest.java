package com.cyvavik.umovandroid;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionShowCompletedHistoricals;
import com.cyvavik.umovandroid.model.MenuItem;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityHistoricalService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SuspendedActivityAndTaskService;
import com.cyvavik.umovandroid.view.ActivityCompletedHistoricals;
import com.cyvavik.umovandroid.view.ActivityPrePhotoNew;
import com.cyvavik.umovandroid.view.ActivitySectionsAndConference;
import com.cyvavik.umovandroid.view.ActivityTasksNew;
import com.cyvavik.umovandroid.view.larepublica.ActivityCheckDataLR;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 16, 21, 22 and 32: an activity's fields filled and saved, the activity finalized (through
 * the check-data and photo screens when it asks for them), cancelled or suspended, its historicals
 * sent by a sync, and listed while they wait to be sent.
 */
public class FinalizeJobsTest extends AppJobsTestBase {

    /** Types the answers into the fields screen's text boxes, in screen order, and presses its save button. */
    private static void fillAndSave(Activity fields, String... answers) {
        List<EditText> boxes = new ArrayList<>();
        collect(fields.findViewById(R.id.activity_fields_components), EditText.class, boxes);
        for (int i = 0; i < answers.length; i++) {
            boxes.get(i).setText(answers[i]);
        }
        fields.findViewById(R.id.component_button_ok_container).performClick();
    }

    private static <T extends View> List<T> collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view) && (type != EditText.class || view.getId() == R.id.ttTextBoxEditTextNew)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
        return out;
    }

    private static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        for (TextView view : collect(screen.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private static List<String> taskDescriptions(Activity tasks) {
        ListView list = tasks.findViewById(R.id.activityTasks_listView);
        List<String> descriptions = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Task) {
                descriptions.add(((Task) list.getAdapter().getItem(i)).getDescription());
            }
        }
        return descriptions;
    }

    /** What the server received from ana in the upload section of that name ("" when nothing). */
    private static String received(String section) throws Exception {
        Path file = LocalServer.getDataDir().toPath().resolve("state/received/demo/ana/" + section + ".txt");
        return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
    }

    /** Presses the negative button of the alert dialog on screen. */
    private static void declineDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();
    }

    /** The historicals kept on the device for the task's activity (incomplete or ready to be sent). */
    private static int activityHistoricals(long taskId, long activityId) {
        return new ActivityHistoricalService(RuntimeEnvironment.getApplication())
                .retrieveByTaskAndActivityTask(taskId, activityId).getQueryResult().size();
    }

    // Job 16: both fields filled and saved; the only section done, the activity finalizes, and
    // accepting the sync it offers sends the answers at once and goes back to the task list.
    @Test
    public void savedAnswersFinalizeTheActivityAndTheOfferedSyncSendsThem() throws Exception {
        Activity fields = AppTestSupport.executeTask("Visita Mercado Central");
        fillAndSave(fields, "Joao", "12");

        assertEquals(LanguageService.getValue(fields, "general.confirmSync"), AppTestSupport.dialogMessage());
        AppTestSupport.confirmDialog();
        assertTrue(AppTestSupport.followTo(fields, ActivityTasksNew.class) instanceof ActivityTasksNew);
        String answers = received("HISTORICOPESQUISAITEM");
        assertTrue(answers, answers.contains("|8001|9001|6320|Joao|"));
        assertTrue(answers, answers.contains("|8001|9002|6320|12|"));
        assertTrue(received("HISTORICOPESQUISA").contains("|5001|7001|"));
    }

    // Job 22: an activity that finishes its task, finalized with the offered sync declined: the
    // task leaves the list, nothing is sent yet, and the next sync from the list's menu sends the
    // activity's answers and the task's end.
    @Test
    public void declinedSyncLeavesTheFinishedTaskForTheNextSync() throws Exception {
        Activity fields = AppTestSupport.executeTask("Visita Entrega");
        fillAndSave(fields, "Maria");
        assertEquals(LanguageService.getValue(fields, "general.confirmSync"), AppTestSupport.dialogMessage());
        declineDialog();
        Activity tasks = AppTestSupport.followTo(fields, ActivityTasksNew.class);
        assertFalse(taskDescriptions(tasks).contains("Visita Entrega"));
        assertFalse(received("HISTORICOPESQUISAITEM").contains("Maria"));

        shadowOf(tasks).clickMenuItem(R.id.menuSync);
        AppTestSupport.followTo(tasks, ActivityTasksNew.class);

        assertTrue(received("HISTORICOEXECUCAOTAREFA"), received("HISTORICOEXECUCAOTAREFA").contains("5801|F|"));
        assertTrue(received("HISTORICOPESQUISAITEM").contains("|8801|9801|6320|Maria|"));
    }

    // Job 21: an activity that asks to check the data before closing shows the answers on the
    // check-data screen, whose finalize button goes on with the finalization.
    @Test
    public void checkDataScreenShowsTheAnswersAndItsButtonFinalizes() throws Exception {
        Activity fields = AppTestSupport.executeTask("Visita Conferencia");
        fillAndSave(fields, "7");
        Activity check = AppTestSupport.launch(AppTestSupport.nextStartedActivity(fields));
        assertTrue(check instanceof ActivityCheckDataLR);
        assertTrue(texts(check).containsAll(Arrays.asList("Volumes conferidos", "7")));

        check.findViewById(R.id.activity_check_data_lr_button_finalize).performClick();
        assertEquals(LanguageService.getValue(check, "confirmFinalizeActivity.confirmFinalizeActivity"), AppTestSupport.dialogMessage());
        AppTestSupport.confirmDialog();
        assertEquals(LanguageService.getValue(check, "general.confirmSync"), AppTestSupport.dialogMessage());
    }

    // Job 32: an activity finalized but not sent yet is listed by the drawer's completed historicals;
    // tapped, it opens read-only in the sections-and-conference screen, showing its answers (field
    // 9001 shown at the data check in this class's server copy).
    @Test
    public void unsentFinalizedActivityIsListedInTheCompletedHistoricalsAndOpensReadOnly() throws Exception {
        AppTestSupport.setServerField("demo", "10-system-parameters.txt", "showPendingHistoricalsToDelete", "1");
        Path fieldsFile = LocalServer.getDataDir().toPath().resolve("workspaces/demo/04-field.txt");
        String seed = new String(Files.readAllBytes(fieldsFile), StandardCharsets.UTF_8);
        Files.write(fieldsFile, seed.replaceFirst("(id = 9001\\n(?:.*\\n)*?)showAtCheckData = 0", "$1showAtCheckData = 1").getBytes(StandardCharsets.UTF_8));
        Activity fields = AppTestSupport.executeTask("Visita Mercado Central");
        fillAndSave(fields, "Joao", "12");
        assertEquals(LanguageService.getValue(fields, "general.confirmSync"), AppTestSupport.dialogMessage());
        declineDialog();
        Activity tasks = AppTestSupport.followTo(fields, ActivityTasksNew.class);

        ListView drawer = tasks.findViewById(R.id.listNavigationDrawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getAction() instanceof ActionShowCompletedHistoricals) {
                drawer.performItemClick(null, i, i);
            }
        }
        Activity completed = AppTestSupport.launch(AppTestSupport.nextStartedActivity(tasks));

        assertTrue(completed instanceof ActivityCompletedHistoricals);
        ListView list = completed.findViewById(R.id.activity_completed_historicals_list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts(completed).contains("Checklist de visita"));

        list.getAdapter().getView(0, null, list).performClick();
        Activity conference = AppTestSupport.nextScreen(completed);
        assertTrue(conference instanceof ActivitySectionsAndConference);
        for (int wait = 0; wait < 600 && AppTestSupport.findText(conference.getWindow().getDecorView(), "Joao") == null; wait++) {
            Thread.sleep(50);
            AppTestSupport.idle();
        }
        assertTrue(AppTestSupport.findText(conference.getWindow().getDecorView(), "Joao").isShown());
    }

    // Leaving the fields screen of a one-section activity that cannot be suspended asks to
    // cancel it: confirmed, its execution is discarded and the task list shows again.
    @Test
    public void backFromAnActivityThatCannotBeSuspendedCancelsItAfterConfirmation() throws Exception {
        Activity fields = AppTestSupport.executeTask("Visita Mercado Central");
        assertEquals(1, activityHistoricals(5001, 7001));

        AppTestSupport.pressBack(fields);
        assertEquals(fields.getString(R.string.confirmDelete), AppTestSupport.dialogMessage());
        AppTestSupport.confirmDialog();

        assertTrue(AppTestSupport.followTo(fields, ActivityTasksNew.class) instanceof ActivityTasksNew);
        assertEquals(0, activityHistoricals(5001, 7001));
    }

    // An activity that can be suspended is kept, without asking, to be resumed later.
    @Test
    public void backFromAnActivityThatCanBeSuspendedKeepsItSuspended() throws Exception {
        Activity fields = AppTestSupport.executeTask("Visita Entrega");

        AppTestSupport.pressBack(fields);

        assertTrue(AppTestSupport.followTo(fields, ActivityTasksNew.class) instanceof ActivityTasksNew);
        Task task = new Task();
        task.setId(5801);
        assertTrue(new SuspendedActivityAndTaskService(fields).retrieveActivitiesTaskIdsByTask(task).contains(7801L));
        assertEquals(1, activityHistoricals(5801, 7801));
    }

    // Job 22, photo step: an activity that takes at least one photo opens the photo screen when
    // it finalizes, without its finalize button until a photo is taken (embedded camera, then
    // confirmed); then that button goes on with the finalization.
    @Test
    public void activityTakingPhotosFinalizesOnlyAfterItsMinimumOfPhotos() throws Exception {
        Activity fields = AppTestSupport.executeTask("Visita Fotos");
        fillAndSave(fields, "Pintada");
        Activity photos = AppTestSupport.launch(AppTestSupport.nextStartedActivity(fields));
        assertTrue(photos instanceof ActivityPrePhotoNew);
        assertEquals(View.GONE, photos.findViewById(R.id.finalizeActivityTask).getVisibility());

        photos.findViewById(R.id.capturePhoto).performClick();
        AppTestSupport.takePhotoWithTheEmbeddedCamera(photos);

        Activity nextPhoto = AppTestSupport.launch(AppTestSupport.nextStartedActivity(photos));
        assertTrue(nextPhoto instanceof ActivityPrePhotoNew);
        assertEquals(View.VISIBLE, nextPhoto.findViewById(R.id.finalizeActivityTask).getVisibility());
        nextPhoto.findViewById(R.id.finalizeActivityTask).performClick();
        assertEquals(LanguageService.getValue(nextPhoto, "general.confirmSync"), AppTestSupport.dialogMessage());
    }
}
