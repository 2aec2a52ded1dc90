/*
 * Drives the task screens end to end under Robolectric. Each test resets the process state, starts
 * the local server, logs in to the task list, then moves from screen to screen by clicking list
 * rows, drawer entries, menu items and buttons, and asserts which activity each step starts. When
 * a test needs a server parameter, it sets it with setServerField before logging in. The helpers
 * read the task list's adapter data, walk view trees for texts and ids, and poll for the next
 * started activity or a showing dialog, so each step waits for the previous screen's work before
 * the next screen is launched.
 */
package com.cyvavik.umovandroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.MenuItem;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.view.ActivityActivitiesNew;
import com.cyvavik.umovandroid.view.ActivityAnaliticalQueryNew;
import com.cyvavik.umovandroid.view.ActivityConfirmAddNewTaskNew;
import com.cyvavik.umovandroid.view.ActivityCreateNewTaskNew;
import com.cyvavik.umovandroid.view.ActivityFieldsNew;
import com.cyvavik.umovandroid.view.ActivityLocationEditNew;
import com.cyvavik.umovandroid.view.ActivityNewTaskActivitiesNew;
import com.cyvavik.umovandroid.view.ActivityTaskNew;
import com.cyvavik.umovandroid.view.ActivityTasksNew;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The task jobs (12, 13, 14, 30, 31), each from the program's start (login to the task list) and
 * then through the screens' own list rows, menu items, drawer entries and buttons, against the
 * local server with a fresh copy of stubs/data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UMovApplication.class)
public class TasksJobsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    // Job 12: the task list shows the server's tasks, its add menu offers both creations, and the
    // drawer (MenuItemService) opens the new task screen.
    @Test
    public void taskListShowsTasksAddMenuAndDrawer() throws Exception {
        // loginToTasks returns the screen the login ends on; the instanceof check makes sure it is
        // the task list before its adapter is cast and read.
        Activity tasks = AppTestSupport.loginToTasks();
        assertTrue(tasks instanceof ActivityTasksNew);
        // containsAll rather than equality, so the list may hold further tasks and their order
        // isn't checked.
        assertTrue(descriptions(tasks).containsAll(Arrays.asList("Visita Mercado Central", "Visita Farmacia Boa Saude")));

        // The handler is called directly with a fake item carrying the menu id, so no real options
        // menu has to be inflated; the handler answers with a dialog of options.
        tasks.onOptionsItemSelected(new RoboMenuItem(R.id.menuAddTaskAndAddLocation));
        // dialog() polls until a dialog is showing, so the lookup of the options list doesn't run
        // before the dialog exists.
        RecyclerView options = (RecyclerView) dialog().findViewById(R.id.simpleOptionRecyclerView);
        assertEquals(2, options.getAdapter().getItemCount());
        // Dismissed so the drawer click below isn't made behind an open dialog.
        dialog().dismiss();

        // The drawer entry is matched by the LanguageService text for the key, not by position, so
        // the test follows the app's current language and entry order.
        clickDrawer(tasks, LanguageService.getValue(tasks, "listTasks.action.includeTask"));
        // next waits for the intent the drawer click started and launches it as a new activity.
        assertTrue(next(tasks) instanceof ActivityCreateNewTaskNew);
    }

    // Job 12: the grid icon shows the tasks as a grid, the list icon back as a list.
    @Test
    public void gridAndListIconsSwitchTheTaskListView() throws Exception {
        Activity tasks = AppTestSupport.loginToTasks();
        // Each click is followed by checks on both views, so a state where both are visible, or
        // where the hidden one is only INVISIBLE, fails.
        tasks.findViewById(R.id.showAsGrid).performClick();
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.activityTasks_gridView).getVisibility());
        assertEquals(View.GONE, tasks.findViewById(R.id.activityTasks_listView).getVisibility());
        tasks.findViewById(R.id.showAsList).performClick();
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.activityTasks_listView).getVisibility());
        assertEquals(View.GONE, tasks.findViewById(R.id.activityTasks_gridView).getVisibility());
    }

    // Job 13: a task picked on the list opens its details; its menu edits the location and opens
    // the analytical query.
    @Test
    public void taskDetailsEditLocationAndQuery() throws Exception {
        // Set on the server before login, so the parameters the app receives at login already
        // carry it; the analytical query step at the end relies on it.
        AppTestSupport.setServerField("demo", "10-system-parameters.txt", "showQueriesButton", "1");
        Activity tasks = AppTestSupport.loginToTasks();
        Activity details = openTask(tasks, "Visita Mercado Central");
        assertTrue(details instanceof ActivityTaskNew);

        // Both menu actions go to the details screen, and each one starts its screen from there,
        // so next is asked of details both times.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_activity_task_new_edit_ocation));
        Activity edit = next(details);
        assertTrue(edit instanceof ActivityLocationEditNew);
        // texts walks the whole window, so the location name may sit in any text view of the edit
        // screen.
        assertTrue(texts(edit).contains("Mercado Central"));

        // The edit screen launched above stays open; the details activity still handles this menu
        // item and starts the query screen.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_activity_task_new_analitical_query));
        assertTrue(next(details) instanceof ActivityAnaliticalQueryNew);
    }

    // Job 14: a task with two activities lists them; picking one starts its execution.
    @Test
    public void activitiesOfATaskListedAndOneStarted() throws Exception {
        Activity tasks = AppTestSupport.loginToTasks();
        Activity details = openTask(tasks, "Visita Pesquisa de Precos");
        // The execute item leads from the task's details to the list of its activities.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_activity_task_new_execute));
        Activity activities = next(details);
        assertTrue(activities instanceof ActivityActivitiesNew);
        ListView list = (ListView) activities.findViewById(R.id.activity_activities_list);
        // row builds each row view from the adapter rather than from the ListView's children, so
        // it works even though the list was never laid out.
        View row = row(list, "Pesquisa de precos");
        // The click goes to the row view's own listener, because the row built by the adapter
        // isn't attached to the ListView.
        row.performClick();
        assertTrue(next(activities) instanceof ActivityFieldsNew);
        // The picked activity must also be the one the execution manager singleton now holds as
        // current.
        assertEquals(7201, TaskExecutionManager.getInstance().getCurrentActivityTask().getId());
    }

    // Job 30: drawer "include task" -> search a location -> confirm -> choose the activities ->
    // the server creates the task, which the task list then shows.
    @Test
    public void newTaskForASearchedLocation() throws Exception {
        // Set before login, since the app receives its parameters then; with this value the flow
        // below reaches the activity chooser screen.
        AppTestSupport.setServerField("demo", "10-system-parameters.txt", "activitiesSourceForNewTasks", "4");
        Activity tasks = AppTestSupport.loginToTasks();
        clickDrawer(tasks, LanguageService.getValue(tasks, "listTasks.action.includeTask"));
        Activity create = next(tasks);
        ((EditText) create.findViewById(R.id.ttTextBoxEditTextNew)).setText("Mercado");
        // The text is typed before the search button is clicked, so the search runs with
        // "Mercado".
        create.findViewById(R.id.activity_create_new_task_new_search_description).performClick();

        // The search is expected to start the confirmation screen directly.
        Activity confirm = next(create);
        assertTrue(confirm instanceof ActivityConfirmAddNewTaskNew);
        confirm.onOptionsItemSelected(new RoboMenuItem(R.id.menu_activity_confirm_add_new_task_new_ok));

        Activity choose = next(confirm);
        assertTrue(choose instanceof ActivityNewTaskActivitiesNew);
        // OK with no activity chosen only asks for one: nothing is sent and the screen stays.
        choose.findViewById(R.id.activity_new_task_activities_new_ok_description).performClick();
        // The expected message is the LanguageService text for the key, so the assertion follows
        // the app's current language.
        assertEquals(LanguageService.getValue(choose, "message.selectAtLastOneActivity"), AppTestSupport.dialogMessage());
        // After the dialog is confirmed, pending actions are awaited, so a screen started late
        // would still be caught by the null check.
        AppTestSupport.confirmDialog();
        AppTestSupport.waitForActionsToEnd();
        assertNull(AppTestSupport.nextStartedActivity(choose));
        // clickText idles after the click, so the selection is applied before OK is pressed again.
        clickText(choose, "Checklist de visita");
        choose.findViewById(R.id.activity_new_task_activities_new_ok_description).performClick();

        // The server round trip ends with the task list started again.
        Activity after = next(choose);
        assertTrue(after instanceof ActivityTasksNew);
        // The first task list's adapter gives the count from before the creation; the newly
        // started list must hold exactly one task more.
        assertEquals(descriptions(tasks).size() + 1, descriptions(after).size());
    }

    // Job 31: drawer "new location" -> the location edit screen -> OK creates the location.
    @Test
    public void newLocationFromTheDrawer() throws Exception {
        Activity tasks = AppTestSupport.loginToTasks();
        clickDrawer(tasks, LanguageService.getValue(tasks, "listTasks.action.createNewLocal"));
        Activity edit = next(tasks);
        assertTrue(edit instanceof ActivityLocationEditNew);
        // The screen's fields (description, street, city): each box gets the new name.
        for (View box : views(edit.getWindow().getDecorView(), R.id.ttTextBoxEditTextNew)) {
            ((EditText) box).setText("Padaria Nova");
        }
        // OK sends the new location to the local server.
        edit.findViewById(R.id.component_button_ok_description).performClick();
        // The test reads the location from this state file under the server's data directory.
        Path added = LocalServer.getDataDir().toPath().resolve("state/demo/08-added.txt");
        // Polls up to 200 rounds, each running the app's queued work and then sleeping 100 ms
        // (about 20 seconds). If the file never appears, Files.readAllBytes below throws
        // NoSuchFileException and the test fails.
        for (int wait = 0; !Files.exists(added) && wait < 200; wait++) {
            AppTestSupport.idle();
            Thread.sleep(100);
        }
        // The stored entry is matched as text in the form "description = name".
        assertTrue(new String(Files.readAllBytes(added), StandardCharsets.UTF_8).contains("description = Padaria Nova"));
    }

    // ---- helpers

    private static List<String> descriptions(Activity tasks) {
        // Reads the adapter's items as Task objects in adapter order. This is the list's data, not
        // its rendered rows, so the result doesn't depend on layout; an item of another type fails
        // the cast.
        ListAdapter adapter = ((ListView) tasks.findViewById(R.id.activityTasks_listView)).getAdapter();
        List<String> descriptions = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            descriptions.add(((Task) adapter.getItem(i)).getDescription());
        }
        return descriptions;
    }

    /** Taps the task with the given description on the list; returns the screen it opens. */
    private static Activity openTask(Activity tasks, String description) throws Exception {
        ListView list = (ListView) tasks.findViewById(R.id.activityTasks_listView);
        // The position comes from the same adapter data, so one index addresses both the row view
        // and the click.
        int position = descriptions(tasks).indexOf(description);
        // ListView.performItemClick takes a view, a position and an id; the position is passed as
        // the id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return next(tasks);
    }

    /** The row of the list whose texts hold the given text, laid out as on screen. */
    private static View row(ListView list, String text) {
        // Rows are built one at a time with no recycled view. The first row whose text views
        // include the text is returned, so later rows with the same text are never reached.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        // A missing row fails the test with the text it looked for, instead of a null being
        // clicked.
        throw new AssertionError("no row " + text);
    }

    /**
     * Collects, depth-first and in tree order, every view with the id, the root included; this is
     * for ids that repeat across several boxes on one screen.
     */
    private static List<View> views(View view, int id) {
        List<View> views = new ArrayList<>();
        if (view.getId() == id) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(views(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return views;
    }

    /**
     * Starts at the decor view so every text view in the window is covered.
     */
    private static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * Collects each TextView's text depth-first. EditText and Button extend TextView, so typed
     * texts and button labels are collected too.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void clickText(Activity activity, String text) {
        View found = AppTestSupport.findText(activity.getWindow().getDecorView(), text);
        // A missing view fails the test with its text in the message.
        if (found == null) {
            throw new AssertionError("no view " + text);
        }
        found.performClick();
        // Runs the work the click posted before the caller continues.
        AppTestSupport.idle();
    }

    /**
     * Asks up to six times for the intent the screen started. If there is none, it fails naming
     * that screen; otherwise the intent is launched and the new activity returned.
     */
    private static Activity next(Activity from) throws Exception {
        Intent intent = null;
        for (int wait = 0; intent == null && wait < 6; wait++) {
            intent = AppTestSupport.nextStartedActivity(from);
        }
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        return AppTestSupport.launch(intent);
    }

    private static Dialog dialog() throws Exception {
        // Up to 100 rounds of idle plus a 50 ms sleep (about five seconds). Only a dialog that is
        // showing counts, so an earlier dismissed dialog that getLatestDialog still returns is
        // skipped.
        for (int wait = 0; wait < 100; wait++) {
            AppTestSupport.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog shown");
    }

    /** Clicks the drawer entry with the given description. */
    private static void clickDrawer(Activity screen, String description) {
        // Entries are compared with the MenuItem description by exact equality, and adapter items
        // of other types are skipped. Only the first match is clicked, as a row built from the
        // adapter.
        ListView drawer = (ListView) screen.findViewById(R.id.listNavigationDrawer);
        for (int position = 0; position < drawer.getAdapter().getCount(); position++) {
            Object item = drawer.getAdapter().getItem(position);
            if (item instanceof MenuItem && description.equals(((MenuItem) item).getDescription())) {
                drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + description);
    }
}
