/*
 * Reuses the items screen for a fixed list: the field historical items of the current section at
 * the current task's location. It overrides hooks of ActivityItemsNew so that the adapter becomes
 * a CollectedItemListAdapterNew over getItemsList, the header, search level and initial position
 * are fixed, and the order-suggestion and show-all menu items are hidden. onStart shows a "no
 * collected items" message instead of the list when the adapter is empty.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.adapter.CollectedItemListAdapterNew;
import com.cyvavik.umovandroid.adapter.ItemListAdapterNew;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.HeaderService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.LanguageService;

import java.util.List;

/**
 * Lists the items already collected for the current section.
 */
public class ActivityCollectedItems extends ActivityItemsNew {

    public static final String ID_EXTRA_ITEMS_LIST = "com.cyvavik.umovandroid.view.ActivityCollectedItems.ID_EXTRA_ITEMS_LIST";

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        super.onCreateBusiness(savedInstanceState);

        setBackAction(new ActionBack(this));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs after the superclass start, once the adapter is set, and is checked again on every
        // start.
        TextView noItemsNotification = (TextView) findViewById(R.id.activity_items_new_no_items_notification);
        noItemsNotification.setText(LanguageService.getValue(this, "general.noCollectedItems"));
        noItemsNotification.setVisibility(getListView().getAdapter().isEmpty() ? View.VISIBLE : View.GONE);
        getListView().setVisibility(getListView().getAdapter().isEmpty() ? View.GONE : View.VISIBLE);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The superclass runs first so that the items exist in the menu before they are hidden.
        super.onPrepareOptionsMenu(menu);

        menu.findItem(R.id.menu_activity_items_new_show_items_order_suggestion).setVisible(false);
        menu.findItem(R.id.menu_activity_items_new_show_all_items).setVisible(false);

        return true;
    }

    @Override
    protected ItemListAdapterNew getItemListAdapterNew(boolean sectionsAsLists, ExecutionState executionState, boolean showInactiveItems, Task task) {
        return new CollectedItemListAdapterNew(this, getItemsList(), sectionsAsLists,
                executionState, showInactiveItems, TaskExecutionManager.getInstance().getCurrentSection());
    }

    /**
     * Section and location both come from the TaskExecutionManager singleton, so a task with a
     * current section must be in progress when this list is built.
     */
    protected List<Item> getItemsList() {
        TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
        Section section = taskExecutionManager.getCurrentSection();
        Location location = taskExecutionManager.getCurrentTask().getLocation();

        List<Item> itemsSourceList = new ItemService(getActivity()).retrieveFieldHistoricalItemsBySection(section, location, taskExecutionManager).getQueryResult();

        return itemsSourceList;
    }

    @Override
    protected void setLastSelectedIndex() {
        // Always starts at the top rather than restoring an earlier selection.
        getListView().setSelection(0);
    }

    @Override
    protected void createHeader() {
        TextView textViewHeaderDescription = (TextView) findViewById(R.id.headerDescription);
        ImageView headerIcone = (ImageView) findViewById(R.id.headerIcon);

        HeaderService headerService = new HeaderService(this, textViewHeaderDescription, headerIcone);
        headerService.loadHeaderData(5);
    }

    @Override
    protected int getSearchLevel() {
        return 1;
    }

    @Override
    protected boolean showCollectedItemsMenuItem() {
        return false;
    }
}
