/*
 * Drives a task's activity through the fields screen's own views under Robolectric. textBoxes and
 * collect walk the fields container depth-first and gather only field text boxes, in screen order,
 * so tests can fill them by index. One test saves with a box left empty and checks that no screen
 * follows. The other picks a list option and checks its stored answer, then confirms the offered
 * sync and reads what the local server received.
 */
package com.cyvavik.umovandroid;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.view.ActivityFieldsNew;
import com.cyvavik.umovandroid.view.ActivityTasksNew;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 16: executing a task's activity from the task list, through the screens' own clicks. */
public class ExecutionJobsTest extends AppJobsTestBase {

    private static List<EditText> textBoxes(Activity fields) {
        List<EditText> boxes = new ArrayList<>();
        collect(fields.findViewById(R.id.activity_fields_components), boxes);
        return boxes;
    }

    private static void collect(View view, List<EditText> out) {
        // The id check keeps out any other EditText inside the container, so only field text boxes
        // are counted.
        if (view instanceof EditText && view.getId() == R.id.ttTextBoxEditTextNew) {
            out.add((EditText) view);
        }
        if (view instanceof ViewGroup) {
            // A child's whole subtree is visited before its next sibling, so the list follows
            // layout order and index 0 is the first field.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void eachFieldOfTheSectionShowsOnceAndAnEmptyMandatoryOneKeepsTheScreen() throws Exception {
        Activity fields = AppTestSupport.executeTask("Visita Mercado Central");
        assertTrue(fields instanceof ActivityFieldsNew);
        List<EditText> boxes = textBoxes(fields);
        // Exactly two boxes means each text field of the section was drawn once.
        assertEquals(2, boxes.size());
        // Only the second box is filled, and the first stays empty so that the save is refused.
        boxes.get(1).setText("12");
        fields.findViewById(R.id.component_button_ok_container).performClick();
        AppTestSupport.idle();
        // Null means no next screen was started, so the fields screen stays.
        assertNull(AppTestSupport.nextStartedActivity(fields));
    }

    /** Job 16: an option picked on a unique-list field shows on its button, is its answer and is sent by the next sync. */
    @Test
    public void optionPickedOnAListFieldIsItsAnswerAndReachesTheServer() throws Exception {
        AppTestSupport.addServerData("04-list-field.txt");
        Activity fields = AppTestSupport.executeTask("Visita Mercado Central");
        TextView list = (TextView) AppTestSupport.fieldView(fields, "Entrega", R.id.ttUniqueList);
        list.performClick();
        AppTestSupport.waitForActionsToEnd();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.layoutAlertDialogList_listView_list);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // Rows are matched by their item's text. If none is "Parcial", nothing is clicked and
            // the asserts below fail.
            if ("Parcial".equals(String.valueOf(options.getAdapter().getItem(i)))) {
                options.performItemClick(null, i, i);
            }
        }
        AppTestSupport.waitForActionsToEnd();
        assertEquals("Parcial", list.getText().toString());
        // The stored answer is the option's value "P", not its shown label.
        assertEquals("P", AppTestSupport.answerOf(9003));

        List<EditText> boxes = textBoxes(fields);
        boxes.get(0).setText("Joao");
        boxes.get(1).setText("12");
        fields.findViewById(R.id.component_button_ok_container).performClick();
        AppTestSupport.dialogMessage();
        AppTestSupport.confirmDialog();
        AppTestSupport.followTo(fields, ActivityTasksNew.class);
        String sent = new String(Files.readAllBytes(LocalServer.getDataDir().toPath().resolve("state/received/demo/ana/HISTORICOPESQUISAITEM.txt")));
        assertTrue(sent, sent.contains("|8001|9003|6320|P|"));
    }
}
