/*
 * Exercises one activity of the "Visita Auditoria" task on the non-material-design screens, as
 * started by AppTestSupport.executeTask. The screens run from sections through master groups, item
 * groups and items to fields, and the tests also cover back navigation, search and the collected
 * items. Robolectric only records started screens, so the helpers tapRow and back launch the
 * recorded intent themselves. That is how each test walks from screen to screen. filled polls
 * because some lists load on their own thread, and rows and tapRow both go through it before
 * reading a list.
 */
package com.cyvavik.umovandroid;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.view.ActivityCollectedItems;
import com.cyvavik.umovandroid.view.ActivityFieldsNew;
import com.cyvavik.umovandroid.view.ActivityItemGroupsNew;
import com.cyvavik.umovandroid.view.ActivityItemsNew;
import com.cyvavik.umovandroid.view.ActivityItemsSearchResult;
import com.cyvavik.umovandroid.view.ActivityMasterGroupsNew;
import com.cyvavik.umovandroid.view.ActivitySectionsNew;
import com.cyvavik.umovandroid.view.ActivityTasksNew;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: executing an activity through its sections, master groups, item groups and items. */
public class SectionsItemsJobsTest extends AppJobsTestBase {

    /** Taps the row of the list whose text starts with that text (the app's list rows take their own clicks). */
    private static Activity tapRow(Activity screen, int listId, String text) throws Exception {
        // Waiting for rows first keeps a list that is still loading from being reported as lacking
        // the row.
        ListView list = filled(screen, listId);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no recycled view and outside any layout pass, then
            // clicked itself, not through the list's item-click path.
            View row = adapter.getView(i, null, list);
            TextView description = row.findViewById(R.id.generic_list_adapter_new_list_item_description);
            // This is a prefix match, and the first row in adapter order wins, so later rows
            // starting with the same text are never reached.
            if (description != null && description.getText().toString().startsWith(text)) {
                row.performClick();
                AppTestSupport.waitForActionsToEnd();
                Intent next = AppTestSupport.nextStartedActivity(screen);
                // Returns null, not an error, when the tap starts no screen; callers then fail on
                // their next use of the result.
                return next == null ? null : AppTestSupport.launch(next);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The list once it has rows, waiting up to five seconds: the items screens load theirs on a thread of their own. */
    private static ListView filled(Activity screen, int listId) throws InterruptedException {
        ListView list = screen.findViewById(listId);
        // At most 100 turns of 50 ms (five seconds), idling the main looper so results posted by
        // the loading thread reach the adapter; a list still empty is returned as is.
        for (int wait = 0; wait < 100 && list.getAdapter().getCount() == 0; wait++) {
            Thread.sleep(50);
            AppTestSupport.idle();
        }
        return list;
    }

    /** Presses back on the screen and opens the screen that the app starts for it. */
    private static Activity back(Activity screen) throws Exception {
        // Back does not simply finish these screens: the app starts the screen above, and that
        // intent is launched here.
        AppTestSupport.pressBack(screen);
        AppTestSupport.waitForActionsToEnd();
        Intent next = AppTestSupport.nextStartedActivity(screen);
        return next == null ? null : AppTestSupport.launch(next);
    }

    /** The texts of the list's rows. */
    private static List<String> rows(Activity screen, int listId) throws InterruptedException {
        ListView list = filled(screen, listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows without a description view are skipped, so the result can be shorter than the
            // adapter's count.
            TextView description = list.getAdapter().getView(i, null, list).findViewById(R.id.generic_list_adapter_new_list_item_description);
            if (description != null) {
                texts.add(description.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void aSectionLeadsThroughMasterGroupsAndItemGroupsToAnItemsFields() throws Exception {
        Activity sections = AppTestSupport.executeTask("Visita Auditoria");
        assertTrue(sections instanceof ActivitySectionsNew);
        Activity masterGroups = tapRow(sections, R.id.activity_sections_list, "Produtos");
        // Exact class comparison: a subclass of the master groups screen would fail here, unlike
        // the instanceof checks used for sections and fields.
        assertEquals(ActivityMasterGroupsNew.class, masterGroups.getClass());
        Activity itemGroups = tapRow(masterGroups, R.id.activity_master_groups_new_list, "Bebidas");
        assertEquals(ActivityItemGroupsNew.class, itemGroups.getClass());
        Activity items = tapRow(itemGroups, R.id.activity_item_groups_new_list, "Refrigerantes");
        assertEquals(ActivityItemsNew.class, items.getClass());
        Activity fields = tapRow(items, R.id.activity_items_new_list, "Guarana 2L");
        assertTrue(fields instanceof ActivityFieldsNew);
    }

    @Test
    public void backGoesUpFromItemsToItemGroupsToMasterGroupsToSections() throws Exception {
        // masterGroups is kept so that the last back is pressed on this earlier instance, which
        // was never finished.
        Activity masterGroups = tapRow(AppTestSupport.executeTask("Visita Auditoria"), R.id.activity_sections_list, "Produtos");
        Activity items = tapRow(tapRow(masterGroups, R.id.activity_master_groups_new_list, "Bebidas"),
                R.id.activity_item_groups_new_list, "Refrigerantes");
        assertEquals(ActivityItemsNew.class, items.getClass());
        Activity itemGroups = back(items);
        assertEquals(ActivityItemGroupsNew.class, itemGroups.getClass());
        assertEquals(ActivityMasterGroupsNew.class, back(itemGroups).getClass());
        assertTrue(back(masterGroups) instanceof ActivitySectionsNew);
    }

    @Test
    public void aLoneItemGroupAndALoneItemAreExecutedWithoutTheirLists() throws Exception {
        Activity masterGroups = tapRow(AppTestSupport.executeTask("Visita Auditoria"), R.id.activity_sections_list, "Produtos");
        // Tapping this master group is expected to go straight to the fields, with neither the
        // item group list nor the item list shown.
        Activity fields = tapRow(masterGroups, R.id.activity_master_groups_new_list, "Limpeza");
        assertTrue(fields instanceof ActivityFieldsNew);
        // The item chosen on the way is read back from the shared TaskExecutionManager singleton.
        assertEquals("Detergente neutro", TaskExecutionManager.getInstance().getCurrentItem().getDescription());
    }

    @Test
    public void backOnTheSectionsAsksAndCancelsTheActivity() throws Exception {
        Activity sections = AppTestSupport.executeTask("Visita Auditoria");
        // Back on the first screen of the activity asks for the cancellation; confirming it starts
        // the task list.
        AppTestSupport.pressBack(sections);
        assertEquals(sections.getString(R.string.confirmDelete), AppTestSupport.dialogMessage());
        AppTestSupport.confirmDialog();
        AppTestSupport.waitForActionsToEnd();
        Intent next = AppTestSupport.nextStartedActivity(sections);
        assertEquals(ActivityTasksNew.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSearchOnTheMasterGroupsListsTheFoundItemsOfAllGroups() throws Exception {
        Activity masterGroups = tapRow(AppTestSupport.executeTask("Visita Auditoria"), R.id.activity_sections_list, "Produtos");
        Menu menu = ((Toolbar) masterGroups.findViewById(R.id.toolbar)).getMenu();
        // The search field exists only once the menu's search action is expanded; the idle lets
        // that layout run before the field is looked up.
        menu.findItem(R.id.menu_activity_master_groups_new_search).expandActionView();
        AppTestSupport.idle();
        EditText search = masterGroups.findViewById(R.id.search_layout_value);
        search.setText("2L");
        // Only the ACTION_DOWN of the enter key is dispatched, and that alone runs the search.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppTestSupport.waitForActionsToEnd();
        Activity found = AppTestSupport.launch(AppTestSupport.nextStartedActivity(masterGroups));
        assertEquals(ActivityItemsSearchResult.class, found.getClass());
        // The list comparison checks order too: Cola 2L must come before Guarana 2L.
        assertEquals(Arrays.asList("Cola 2L", "Guarana 2L"), rows(found, R.id.activity_items_new_list));
        assertTrue(tapRow(found, R.id.activity_items_new_list, "Guarana 2L") instanceof ActivityFieldsNew);
    }

    @Test
    public void anItemWithSavedFieldsIsListedAmongTheCollectedItems() throws Exception {
        Activity items = tapRow(tapRow(tapRow(AppTestSupport.executeTask("Visita Auditoria"), R.id.activity_sections_list, "Produtos"),
                R.id.activity_master_groups_new_list, "Bebidas"), R.id.activity_item_groups_new_list, "Refrigerantes");
        Activity fields = tapRow(items, R.id.activity_items_new_list, "Cola 2L");
        ((EditText) fields.findViewById(R.id.ttTextBoxEditTextNew)).setText("6");
        // Saving with the ok container starts a new items screen, checked next; the menu after it
        // is clicked on the earlier items instance.
        fields.findViewById(R.id.component_button_ok_container).performClick();
        AppTestSupport.waitForActionsToEnd();
        assertEquals(ActivityItemsNew.class.getName(), AppTestSupport.nextStartedActivity(fields).getComponent().getClassName());
        shadowOf(items).clickMenuItem(R.id.menu_activity_items_new_collected_items);
        AppTestSupport.waitForActionsToEnd();
        Activity collected = AppTestSupport.launch(AppTestSupport.nextStartedActivity(items));
        assertEquals(ActivityCollectedItems.class, collected.getClass());
        // Only the item whose field was saved is listed; Guarana 2L, left untouched, is absent.
        assertEquals(Arrays.asList("Cola 2L"), rows(collected, R.id.activity_items_new_list));
    }
}
