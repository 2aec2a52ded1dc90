/*
 * Shows the items of the section currently being executed, in a list or a grid chosen by a
 * persisted system parameter, and builds the action bar menu for search, finalizing, moving to the
 * next section, cancelling, collected items and keyboard settings. Most state is read from the
 * TaskExecutionManager singleton: the current task, section and item group, the saved search text
 * and the last selected index. onCreateBusiness must run first, because it looks up the views and
 * services that every later method uses. onStart then builds the search bar and header and calls
 * loadListOrGridView, which installs an empty adapter and starts ItemService loading with this
 * activity as the ItemsLoadListener. The load callbacks fill the shared items list on the UI
 * thread. A static flag lets other code ask for a reload the next time the window regains focus.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionActivityItemsBack;
import com.cyvavik.umovandroid.action.ActionCancelActivityTask;
import com.cyvavik.umovandroid.action.ActionFinalizeSection;
import com.cyvavik.umovandroid.action.ActionGoToNextMandatorySection;
import com.cyvavik.umovandroid.action.ActionManageCollectedItemsViewMode;
import com.cyvavik.umovandroid.action.ActionSelectTaskFromNavigationDrawer;
import com.cyvavik.umovandroid.adapter.ItemListAdapterNew;
import com.cyvavik.umovandroid.adapter.TaskListAdapterNew;
import com.cyvavik.umovandroid.listener.ItemsLoadListener;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.HeaderService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.view.actionbar.ItemSearchExpandableListener;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the item-load listener and as the search-focus target for the search bar.
 */
public class ActivityItemsNew extends TTActionBarActivity implements ItemsLoadListener, ISearchItemsRequestFocus {
    private CustomThemeService customThemeService;
    private TaskExecutionManager currentTaskExecutionManager;
    private SectionService sectionService;
    private SystemParametersService systemParametersService;
    private ListView listView;
    private GridView gridView;
    private ProcessingDialog processingDialog;
    /**
     * Static, so the request is shared by every instance and can be set without one. It is read
     * and cleared only in onWindowFocusChanged.
     */
    private static boolean refreshListItemsAfterDismissListHistoricalsDuplicates;
    private boolean isExecutionAccelerated;
    private boolean hasNextSection;
    private boolean isActivityFinisherSection;
    private ImageView showAsList;
    private ImageView showAsGrid;
    private ItemService itemService;
    /**
     * The adapter and items fields are rebuilt together on each load. onItemsLoaded appends to
     * this exact list, so it must be the same list instance the adapter was built with.
     */
    private ItemListAdapterNew adapter;
    private List<Item> items;

    /**
     * The base class gets a flag that is true only when the feature toggle allows the task menu
     * and the current section does not finish the activity. getCurrentSection() is dereferenced
     * here, so a current section must already be set before the activity is instantiated.
     */
    public ActivityItemsNew() {
        super (
            new FeatureToggleService().getFeatureToggle().isShowMenuTaskInExecutionActivity() && !TaskExecutionManager.getInstance().getCurrentSection().isActivityFinisher()
        );
    }

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls. Both the list and the grid are
        // looked up, and loadListOrGridView later decides which one is shown.
        setContentView(R.layout.activity_items_new);
        setBackAction(new ActionActivityItemsBack(this));
        systemParametersService = new SystemParametersService(this);
        listView = (ListView)findViewById(R.id.activity_items_new_list);
        gridView = (GridView)findViewById(R.id.activity_items_new_grid);
        showAsList = (ImageView)findViewById(R.id.showAsList);
        showAsGrid = (ImageView)findViewById(R.id.showAsGrid);
        sectionService = new SectionService(this);
        itemService = new ItemService(this);
        this.customThemeService = new CustomThemeService(this);
        this.currentTaskExecutionManager = TaskExecutionManager.getInstance();
    }

    @Override
    protected void onStart() {
        super.onStart();
        createSearchBar();
        createHeader();
        // Loading in onStart, not onCreate, rebuilds the adapter and reloads the items every time
        // the activity becomes visible again.
        loadListOrGridView(TaskExecutionManager.getInstance().getCurrentTask());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Invalidating the menu makes onPrepareOptionsMenu recompute visibility and labels from
        // the current section each time the screen resumes.
        supportInvalidateOptionsMenu();
        getSearchBar().requestFocus();
        // Restores the search text kept in TaskExecutionManager, so a search typed earlier is
        // shown again.
        getSearchBar().setTextToSearch(TaskExecutionManager.getInstance().getValueToFindOnItemsSearch());
    }

    private void createSearchBar() {
        // The search level comes from the overridable getSearchLevel, which is 3 here and read
        // from the intent in the search-result subclass.
        ItemSearchExpandableListener itemSearchExpandable = new ItemSearchExpandableListener(this, getSearchLevel());
        getSearchBar().setActionBarSearchExpandListener(itemSearchExpandable, R.id.menu_activity_items_new_search);
    }

    protected void createHeader(){
        HeaderService headerService = new HeaderService(this, (TextView)findViewById(R.id.headerDescription), (ImageView)findViewById(R.id.headerIcon));
        headerService.loadHeaderData(3);
    }

    // Type of view for the items: 0 = list, 1 = grid
    protected AbsListView getListView() {
        // Any stored value other than 0 or 1 makes this return null.
        switch (systemParametersService.getSystemParameters().getTypeViewListItems()) {
            case 0 :
                return listView;
            case 1 :
                return gridView;
            default:
                return null;
        }
    }

    public void loadListOrGridView(Task task){
        // Items are filtered automatically unless the section allows items to be executed only
        // through search.
        boolean automaticFilterItems = !TaskExecutionManager.getInstance().getCurrentSection().isExecuteItemOnlyBySearch();
        ExecutionState executionState = new ExecutionStateService(this).getExecutionState();

        // The toggle icons are set from the stored parameter, so on the first load they match the
        // persisted mode before any tap.
        manageTypeViewImageButtons(systemParametersService.getSystemParameters().getTypeViewListItems());

        // The hidden view's adapter is set to null, so only the visible view holds an adapter. For
        // a value other than 0 or 1, neither view changes and no item load starts.
        switch (systemParametersService.getSystemParameters().getTypeViewListItems()) {
            case 0:
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                gridView.setAdapter(null);
                listView.setAdapter(getItemListAdapterNew(automaticFilterItems, executionState, false, task));
                break;
            case 1:
                gridView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                listView.setAdapter(null);
                gridView.setAdapter(getItemListAdapterNew(automaticFilterItems, executionState, true, task));
                break;
        }

        System.gc();
    }

    /**
     * The items list and the adapter fields are assigned before the load starts, because the load
     * callbacks append to the list and notify the adapter. The adapter is returned while its list
     * is still empty; items arrive later through onItemsLoaded.
     */
    protected ItemListAdapterNew getItemListAdapterNew(boolean automaticFilterItems, ExecutionState executionState, boolean isGridMode, Task task) {
        Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();
        ItemGroup currentItemGroup = TaskExecutionManager.getInstance().getCurrentItemGroup();

        items = new ArrayList<Item>();
        adapter = new ItemListAdapterNew(this, items, automaticFilterItems, executionState, isGridMode, currentSection);
        itemService.startLoadOfItemsForList(this, currentSection, currentItemGroup, task, TaskExecutionManager.getInstance());
        return adapter;
    }

    /**
     * Restores the scroll position saved in TaskExecutionManager. It runs from
     * onItemsLoadFinished, after all items have been added.
     */
    protected void setLastSelectedIndex() {
        getListView().setSelection(TaskExecutionManager.getInstance().getIndexOfLastSelectedItem());
    }

    protected int getSearchLevel() {
        return 3;
    }

    /**
     * A hook that lets subclasses hide the collected-items entry; onPrepareOptionsMenu combines it
     * with the section check.
     */
    protected boolean showCollectedItemsMenuItem() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource is inflated before the base class runs, so the base class receives a
        // menu that already holds these entries.
        getMenuInflater().inflate(R.menu.menu_activity_items_new, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Refreshes the three flags on every menu preparation, so the next-section entry follows the
     * section that is current at that moment.
     */
    private void loadRulesToShowAndExecuteActivityFinalization() {
        this.isExecutionAccelerated = this.currentTaskExecutionManager.getCurrentActivityTask().isAccelerated();
        this.hasNextSection = this.sectionService.hasNextSection(this.currentTaskExecutionManager.getCurrentSection(), this.currentTaskExecutionManager.getCurrentSections());
        this.isActivityFinisherSection = this.currentTaskExecutionManager.getCurrentSection().isActivityFinisher();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        loadRulesToShowAndExecuteActivityFinalization();

        MenuItem itemSearch = menu.findItem(R.id.menu_activity_items_new_search);
        itemSearch.setTitle(super.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "screen.items.search")));
        itemSearch.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_search"));

        MenuItem itemFinalizeItem  = menu.findItem(R.id.menu_activity_items_new_finalize_activity);
        // One entry serves two labels. It reads "finalize activity" with a double check icon when
        // finalizing this section also finalizes the activity, and "finalize section" otherwise.
        // Either way, selecting it runs ActionFinalizeSection.
        if (sectionService.mustFinalizeActivityAfterFinalizeSection(TaskExecutionManager.getInstance().getCurrentSection(), TaskExecutionManager.getInstance())) {
            itemFinalizeItem.setTitle(super.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.finalizeActivity")));
            itemFinalizeItem.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_double_check"));
        } else {
            itemFinalizeItem.setTitle(super.customThemeService.getTextWithThemePrimaryColor(getResources().getString(R.string.finalize_section)));
            itemFinalizeItem.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_check"));
        }

        MenuItem itemNextSection  = menu.findItem(R.id.menu_activity_items_new_next_section);
        itemNextSection.setTitle(super.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "criteriaSectionActivity.action.go")));
        itemNextSection.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_next"));
        // Visible only when all three conditions hold. For example, accelerated true, next section
        // true and finisher false shows it; any single failing condition hides it.
        itemNextSection.setVisible(isExecutionAccelerated && hasNextSection && !isActivityFinisherSection);

        MenuItem itemCancelActivity = menu.findItem(R.id.menu_activity_items_new_cancel_activity);
        itemCancelActivity.setTitle(super.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.cancelActivity")));

        MenuItem itemCollectedItems = menu.findItem(R.id.menu_activity_items_new_collected_items);
        itemCollectedItems.setTitle(super.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.collectedItems")));
        itemCollectedItems.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_collected_items"));
        // Hidden when the subclass hook returns false, or when there is only one section and its
        // item completion is just one.
        itemCollectedItems.setVisible(showCollectedItemsMenuItem() && !sectionService.thereIsOnlyOneSectionAndItemCompletionIsJustOne(currentTaskExecutionManager.getCurrentSections()));

        // Expands the search bar automatically when the section requires search focus at its
        // start. This is checked on every menu preparation.
        if (sectionService.mustFocusSearchTextFieldWhenStartSection(currentTaskExecutionManager.getCurrentSection(), TaskExecutionManager.getInstance().getCurrentActivityTask())) {
            getSearchBar().getActionBarSearchExpandListener().expandSearchBar(itemSearch);
        }

        // Keyboard settings are offered only while the search input has focus. The null checks
        // cover a search bar or input field that does not exist yet.
        if (getSearchBar() != null && getSearchBar().getInputField() != null && getSearchBar().getInputField().hasFocus()) {
            menu.findItem(R.id.menu_activity_items_keyboard_settings).setTitle(super.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.settingsKeyboard")));
            menu.findItem(R.id.menu_activity_items_keyboard_settings).setVisible(true);
        } else {
            menu.findItem(R.id.menu_activity_items_keyboard_settings).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the tap first; when it consumes the tap, none of the menu
        // actions below run.
        if (isShowNavigationDrawer() && getActionBarDrawerToggle().onOptionsItemSelected(item)) {
            return true;
        }

        // The base handler runs for every other item, but its result is ignored and this method
        // always returns true.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.menu_activity_items_new_show_items_order_suggestion:
                // Reloads using the current task.
                loadListOrGridView(TaskExecutionManager.getInstance().getCurrentTask());
                break;
            case R.id.menu_activity_items_new_show_all_items:
                // Reloads using a new, empty Task instead of the current one.
                loadListOrGridView(new Task());
                break;
            case R.id.menu_activity_items_new_cancel_activity:
                new ActionCancelActivityTask(this, true).executeSafety();
                break;
            case R.id.menu_activity_items_new_collected_items:
                new ActionManageCollectedItemsViewMode(this, null, ActionManageCollectedItemsViewMode.VIEW_MODE_COLLECTED_ITEMS).execute();
                break;
            case R.id.menu_activity_items_new_finalize_activity:
                new ActionFinalizeSection(this).execute();
                break;
            case R.id.menu_activity_items_new_next_section:
                new ActionGoToNextMandatorySection(this).executeSafety();
                break;
            case R.id.menu_activity_items_keyboard_settings:
                getSearchBar().showPopupMenuKeyboardType(this);
                break;
        }

        return true;
    }

    @Override
    public void doRequestFocus() {
        getSearchBar().requestFocus();
    }

    @Override
    public void clearEditTextSearchItems() {
        getSearchBar().setTextToSearch("");
    }

    public void showAsList(View view) {
        // The mode is persisted before loadListOrGridView reads it back. Reversing the order would
        // reload in the old mode. showAsGrid mirrors this with the value 1.
        updateTypeViewListItems(0);
        manageTypeViewImageButtons(0);
        loadListOrGridView(TaskExecutionManager.getInstance().getCurrentTask());
    }

    public void showAsGrid(View view) {
        updateTypeViewListItems(1);
        manageTypeViewImageButtons(1);
        loadListOrGridView(TaskExecutionManager.getInstance().getCurrentTask());
    }

    /**
     * The active mode's button is disabled and shows its "enabled" icon, and the other is enabled
     * with its "disabled" icon, so only a switch of mode can be tapped. Other values leave both
     * buttons unchanged.
     */
    private void manageTypeViewImageButtons(int typeViewListItems) {
        switch (typeViewListItems) {
            case 0:
                showAsList.setEnabled(false);
                showAsList.setImageResource(R.drawable.icon_list_enabled);
                showAsGrid.setEnabled(true);
                showAsGrid.setImageResource(R.drawable.icon_gallery_disabled);
                break;
            case 1:
                showAsGrid.setEnabled(false);
                showAsGrid.setImageResource(R.drawable.icon_gallery_enabled);
                showAsList.setEnabled(true);
                showAsList.setImageResource(R.drawable.icon_list_disabled);
                break;
        }
    }

    private void updateTypeViewListItems(int typeViewListItemsValue) {
        // The in-memory parameters object is changed first, then persisted through update, so
        // later getSystemParameters calls see the new mode.
        systemParametersService.getSystemParameters().setTypeViewListItems(typeViewListItemsValue);
        systemParametersService.update(systemParametersService.getSystemParameters());
    }

    @Override
    public AdapterView.OnItemClickListener getListItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                closeDrawer();

                // The cast relies on the drawer adapter being the TaskListAdapterNew built in
                // getAdapterForNavigationDrawer. The drawer is closed before the selected task's
                // action runs.
                Task task = ((TaskListAdapterNew)parent.getAdapter()).getItem(position);
                new ActionSelectTaskFromNavigationDrawer(getActivity(), task, false).execute();
            }
        };
    }

    @Override
    public BaseAdapter getAdapterForNavigationDrawer() {
        // The drawer lists the tasks that belong to the activity type currently being executed.
        ActivityType currentActivityType = TaskExecutionManager.getInstance().getCurrentActivityType();
        return new TaskListAdapterNew(
                getActivity(),
                null,
                new TaskService(getActivity()).getTasksToShowOnActivityTasks(currentActivityType),
                true, true, currentActivityType, true, false
        );
    }

    @Override
    public void onItemsLoadBegin() {
        // Load callbacks may arrive off the main thread, so each one posts its UI work with
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                showLoadingDialog();
            }
        });
    }

    @Override
    public void onItemsLoaded(final List<Item> items) {
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                // Each batch is appended to the list the adapter holds, then the adapter is
                // notified. The dialog is dismissed after every batch; after the first one,
                // dismissing does nothing.
                ActivityItemsNew.this.items.addAll(items);
                adapter.notifyDataSetChanged();
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onItemsLoadFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                // Dismisses the dialog in case no batch arrived, restores the last selection, and
                // publishes the full item list to TaskExecutionManager.
                dismissLoadingDialog();
                setLastSelectedIndex();
                TaskExecutionManager.getInstance().setItems(items);
            }
        });
    }

    private void showLoadingDialog() {
        // A new dialog is created on every load start and replaces the reference held in the
        // field.
        processingDialog = new ProcessingDialog(this);
        processingDialog.show();
    }

    /**
     * Clearing the field after dismissing makes repeated calls harmless: the second call finds
     * null and does nothing.
     */
    private synchronized void dismissLoadingDialog() {
        if (processingDialog != null) {
            processingDialog.dismiss();
            processingDialog = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The reload happens only once per request, because the flag is cleared right after it.
        if (hasFocus && refreshListItemsAfterDismissListHistoricalsDuplicates) {
            loadListOrGridView(TaskExecutionManager.getInstance().getCurrentTask());
            setRefreshListItemsAfterDismissListHistoricalsDuplicates(false);
        }
    }

    public static void setRefreshListItemsAfterDismissListHistoricalsDuplicates(boolean refreshListItemsAfterDismissListHistoricalsDuplicates) {
        ActivityItemsNew.refreshListItemsAfterDismissListHistoricalsDuplicates = refreshListItemsAfterDismissListHistoricalsDuplicates;
    }
}
