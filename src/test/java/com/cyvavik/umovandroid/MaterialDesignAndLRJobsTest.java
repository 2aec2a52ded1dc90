package com.cyvavik.umovandroid;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionShowSettings;
import com.cyvavik.umovandroid.fragment.materialdesign.OnlyOneItemByPageFragment;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.view.ActivityActivitiesLR;
import com.cyvavik.umovandroid.view.ActivityCustomFieldDetailNew;
import com.cyvavik.umovandroid.view.ActivityMasterGroupsNew;
import com.cyvavik.umovandroid.view.ActivitySectionsAndConference;
import com.cyvavik.umovandroid.view.ActivityTaskNew;
import com.cyvavik.umovandroid.view.materialdesign.ActivityFieldsMD;
import com.cyvavik.umovandroid.view.materialdesign.ActivityItemsMD;
import com.cyvavik.umovandroid.view.materialdesign.ActivitySectionsMD;
import com.cyvavik.umovandroid.view.materialdesign.ActivityTasksMD;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The material design (feature 1003) and La Republica (feature 1008) screens of jobs 12, 14, 15,
 * 16 and 21 (sections and conference), and the custom fields of a task (job 13), each from the
 * program's start through the screens' own rows and menus. The interface feature is turned on in this test's server copy only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UMovApplication.class)
public class MaterialDesignAndLRJobsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    // Jobs 12, 15, 16 (material design): the task list's row opens its activities strip; the
    // activity opens its sections, a section its items (first master group and group), an item
    // its fields.
    @Test
    public void materialDesignTaskListLeadsThroughSectionsAndItemsToFields() throws Exception {
        Activity sections = materialDesignSectionsOfTheAudit();
        assertTrue(sections instanceof ActivitySectionsMD);
        Activity items = tap(sections, "Produtos");
        assertTrue(items instanceof ActivityItemsMD);
        assertTrue(shows(items, Arrays.asList("Bebidas", "Cola 2L", "Guarana 2L")));
        // A page of the one-item view as the system rebuilds it (without its adapter) becomes visible.
        android.support.v4.app.Fragment.instantiate(items, OnlyOneItemByPageFragment.class.getName()).setUserVisibleHint(true);
        Activity fields = tap(items, "Guarana 2L");
        assertTrue(fields instanceof ActivityFieldsMD);
        assertEquals("Guarana 2L", TaskExecutionManager.getInstance().getCurrentItem().getDescription());
        assertTrue(texts(fields).contains("Facing"));
    }

    // Job 15 (material design): the items screen's group header picks another master group,
    // whose items the items screen then shows.
    @Test
    public void materialDesignItemsScreenSwitchesMasterGroup() throws Exception {
        Activity items = tap(materialDesignSectionsOfTheAudit(), "Produtos");
        Activity masterGroups = tap(items, "Bebidas");
        assertTrue(masterGroups instanceof ActivityMasterGroupsNew);
        Activity otherItems = tap(masterGroups, "Limpeza (1) ");
        assertTrue(otherItems instanceof ActivityItemsMD);
        assertTrue(shows(otherItems, Arrays.asList("Limpeza", "Detergente neutro")));
        // A message asked of a screen that is finishing is not shown.
        otherItems.finish();
        assertTrue(!MaterialDesignShowMessageService.getInstance(otherItems).showSimpleMessage("", "Itens salvos", null, false, null).isShowing());
    }

    // Job 14 (La Republica, on top of material design): a task of two activities opens the
    // activities screen; picking one starts it.
    @Test
    public void laRepublicaTaskOpensItsActivitiesAndOneStarts() throws Exception {
        Activity tasks = loginWithFeature(1003, 1008);
        assertTrue(tasks instanceof ActivityTasksMD);
        Activity activities = tap(tasks, "5201");
        assertTrue(activities instanceof ActivityActivitiesLR);
        assertTrue(texts(activities).containsAll(Arrays.asList("Checklist de visita", "Pesquisa de precos")));
        assertTrue(tap(activities, "Pesquisa de precos") instanceof ActivityFieldsMD);
        assertEquals(7201, TaskExecutionManager.getInstance().getCurrentActivityTask().getId());
    }

    // Job 14 (La Republica): a task of a single activity skips the activities screen and starts it.
    @Test
    public void laRepublicaTaskOfOneActivityStartsItDirectly() throws Exception {
        Activity fields = tap(loginWithFeature(1003, 1008), "5002");
        assertTrue(fields instanceof ActivityFieldsMD);
        assertEquals(5002, TaskExecutionManager.getInstance().getCurrentTask().getId());
        assertEquals(7001, TaskExecutionManager.getInstance().getCurrentActivityTask().getId());
    }

    // Job 13: the task details menu opens the values of the task's list custom field.
    @Test
    public void customFieldOfATaskOpensItsValues() throws Exception {
        Activity tasks = AppTestSupport.loginToTasks();
        ListView list = tasks.findViewById(R.id.activityTasks_listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Task && "Visita Farmacia Boa Saude".equals(((Task) row).getDescription())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        Activity details = AppTestSupport.launch(AppTestSupport.nextStartedActivity(tasks));
        // The task's only list custom field opens at once (several would be offered in a list first).
        shadowOf(details).clickMenuItem(R.id.menu_activity_task_new_show_custom_fields);
        Activity detail = next(details);
        assertTrue(detail instanceof ActivityCustomFieldDetailNew);
        assertTrue(texts(detail).containsAll(Arrays.asList("Produtos contratados", "Cafe em graos", "Leite integral")));
    }

    // Job 21 (La Republica): task 5301's one activity (7301) has the sections Produtos and Conclusao: the task opens the
    // sections-and-conference screen listing both; tapping Conclusao opens its fields.
    @Test
    public void laRepublicaActivityOfSeveralSectionsOpensSectionsAndConference() throws Exception {
        Activity tasks = loginWithFeature(1003, 1008);
        rowOf((RecyclerView) tasks.findViewById(R.id.recyclerViewTasks), "5301");
        Activity conference = loaded(tap(tasks, "5301"));
        assertTrue(conference instanceof ActivitySectionsAndConference);
        assertTrue(texts(conference).containsAll(Arrays.asList("Produtos", "Conclusao")));
        Activity fields = tap(conference, "Conclusao");
        assertTrue(fields instanceof ActivityFieldsMD);
        assertEquals(8302, TaskExecutionManager.getInstance().getCurrentSection().getId());
        assertTrue(texts(fields).contains("Observacao"));
    }

    // The answer saved on a section's fields goes back to the screen, which shows it under its
    // section (field 9302 shown at the data check in this test's server copy) and offers to
    // finalize the activity; its menu's share hands the screen on as an image.
    @Test
    public void savedAnswerShowsInTheConferenceWithTheFinalizeBarAndIsSharedAsImage() throws Exception {
        Path fieldsFile = LocalServer.getDataDir().toPath().resolve("workspaces/demo/04-field.txt");
        String seed = new String(Files.readAllBytes(fieldsFile), StandardCharsets.UTF_8);
        Files.write(fieldsFile, seed.replaceFirst("(id = 9302\\n(?:.*\\n)*?)showAtCheckData = 0", "$1showAtCheckData = 1").getBytes(StandardCharsets.UTF_8));
        Activity tasks = loginWithFeature(1003, 1008);
        rowOf((RecyclerView) tasks.findViewById(R.id.recyclerViewTasks), "5301");
        Activity fields = tap(loaded(tap(tasks, "5301")), "Conclusao");
        ((EditText) fields.findViewById(R.id.ttTextBoxEditTextNew)).setText("Gondola limpa");
        fields.findViewById(R.id.activityFieldsMDSaveButton).performClick();
        AppTestSupport.waitForActionsToEnd();
        Activity conference = loaded(AppTestSupport.followTo(fields, ActivitySectionsAndConference.class));
        assertTrue(texts(conference).containsAll(Arrays.asList("Observacao", "Gondola limpa")));
        assertEquals(View.VISIBLE, conference.findViewById(R.id.finalizeAndCancelActivityContainer).getVisibility());

        shadowOf(conference).clickMenuItem(R.id.share_data);
        Intent chooser = AppTestSupport.nextStartedActivity(conference);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // ---- helpers

    /** Adds the features of those ids to the running server's copy, shows the task ids on the lists, logs in. */
    private static Activity loginWithFeature(long... featureIds) throws Exception {
        Path path = LocalServer.getDataDir().toPath().resolve("workspaces/demo/61-feature-toggle.txt");
        for (long featureId : featureIds) {
            Files.write(path, ("featureId = " + featureId + "\ndeleted = 0\n---\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        }
        AppTestSupport.setServerField("demo", "10-system-parameters.txt", "taskExhibitionField1", "\\$T{id}");
        return AppTestSupport.loginToTasks();
    }

    /** Material design: taps the audit task (5301) on the list, then its activity on the row's strip. */
    private static Activity materialDesignSectionsOfTheAudit() throws Exception {
        Activity tasks = loginWithFeature(1003);
        assertTrue(tasks instanceof ActivityTasksMD);
        rowOf((RecyclerView) tasks.findViewById(R.id.recyclerViewTasks), "5301").performClick();
        AppTestSupport.idle();
        return tap(tasks, "Auditoria de gondola");
    }

    /** The sections-and-conference screen once its worker thread has added the sections. */
    private static Activity loaded(Activity conference) throws InterruptedException {
        ViewGroup container = conference.findViewById(R.id.sectionsAndConferenceContainer);
        for (int wait = 0; wait < 100 && container.getChildCount() == 0; wait++) {
            Thread.sleep(50);
            AppTestSupport.idle();
        }
        return conference;
    }

    /** The row of the list that shows that text, scrolled onto the screen. */
    private static View rowOf(RecyclerView list, String text) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            AppTestSupport.idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && AppTestSupport.findText(holder.itemView, text) != null) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the view that shows that text (or its nearest clickable parent); returns the screen it opens. */
    private static Activity tap(Activity screen, String text) throws Exception {
        View view = AppTestSupport.findText(screen.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view " + text);
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppTestSupport.waitForActionsToEnd();
        return next(screen);
    }

    private static Activity next(Activity from) throws Exception {
        Intent intent = null;
        for (int wait = 0; intent == null && wait < 6; wait++) {
            intent = AppTestSupport.nextStartedActivity(from);
        }
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        Activity screen = AppTestSupport.launch(intent);
        AppTestSupport.waitForActionsToEnd();
        return screen;
    }

    /** Whether the screen shows all those texts, waiting up to five seconds: the items screen fills its pages after it opens. */
    private static boolean shows(Activity screen, List<String> shown) throws InterruptedException {
        for (int wait = 0; wait < 100 && !texts(screen).containsAll(shown); wait++) {
            Thread.sleep(50);
            AppTestSupport.idle();
        }
        return texts(screen).containsAll(shown);
    }

    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        if (view instanceof ListView) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                collectTexts(adapter.getView(i, null, (ListView) view), texts);
            }
        }
    }

    // Job 13 (material design): the details of a task whose location denies edits show no edit button.
    @Test
    public void materialDesignTaskDetailsOfALocationDenyingEditsHaveNoEditButton() throws Exception {
        AppTestSupport.setServerField("demo", "08-location.txt", "denyEdition", "1");
        Activity tasks = loginWithFeature(1003);
        rowOf((RecyclerView) tasks.findViewById(R.id.recyclerViewTasks), "5301").performClick();
        AppTestSupport.idle();
        Activity details = tap(tasks, LanguageService.getValue(tasks, "general.data"));
        assertTrue(details instanceof ActivityTaskNew);
        assertEquals(View.GONE, details.findViewById(R.id.fabs).getVisibility());
    }

    // Job 14 (La Republica): with the tasks shown as a row of cards (view type 8), the row bound
    // into another holder (a change animation, a recycled row) takes its cards along.
    @Test
    public void laRepublicaRowOfCardsBindsIntoAnotherHolder() throws Exception {
        AppTestSupport.setServerField("demo", "10-system-parameters.txt", "viewTaskTypeLR", "8");
        RecyclerView list = loginWithFeature(1003, 1008).findViewById(R.id.recyclerViewTasks);
        int position = list.getChildAdapterPosition(rowOf(list, "5201"));
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        assertNotNull(AppTestSupport.findText(holder.itemView, "5201"));
    }

    // Job 26 (material design): the settings' confirm button saves them and goes back to the tasks.
    @Test
    public void materialDesignSettingsAreSavedWithTheConfirmButton() throws Exception {
        Activity tasks = loginWithFeature(1003);
        DrawerLayout drawer = tasks.findViewById(R.id.drawerLayout);
        drawer.openDrawer(GravityCompat.START, false);
        AppTestSupport.clickDrawer(tasks, ActionShowSettings.class);
        drawer.closeDrawer(GravityCompat.START, false); // the material design list runs the entry once its drawer has closed
        Activity settings = AppTestSupport.nextScreen(tasks);
        settings.findViewById(R.id.confirmSettings).performClick();
        Intent back = AppTestSupport.nextStartedActivity(settings);
        assertNotNull(back);
        assertEquals(ActivityTasksMD.class.getName(), back.getComponent().getClassName());
    }
}
