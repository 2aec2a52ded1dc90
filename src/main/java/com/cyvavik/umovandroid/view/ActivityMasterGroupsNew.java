/*
 * Lists the master groups passed in through the intent and, when the material design toggle is
 * off, adds a search bar, an options menu of section and activity actions, and a navigation drawer
 * of tasks. Every lifecycle method checks the feature toggle and skips the search and menu work in
 * material mode. Execution state such as the current section, the activity task and the last
 * selected group comes from the TaskExecutionManager singleton. This means a current section must
 * already be set before the screen is constructed. onCreateBusiness stores the toggle, which
 * onStart, onResume and the menu callbacks all read, and onStart rebuilds the list each time the
 * screen starts.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionActivityMasterGroupsBack;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionCancelActivityTask;
import com.cyvavik.umovandroid.action.ActionFinalizeSection;
import com.cyvavik.umovandroid.action.ActionGoToNextMandatorySection;
import com.cyvavik.umovandroid.action.ActionManageCollectedItemsViewMode;
import com.cyvavik.umovandroid.action.ActionSelectTaskFromNavigationDrawer;
import com.cyvavik.umovandroid.adapter.MasterGroupListAdapterNew;
import com.cyvavik.umovandroid.adapter.TaskListAdapterNew;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.view.actionbar.ItemSearchExpandableListener;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

public class ActivityMasterGroupsNew extends TTActionBarActivity implements ISearchItemsRequestFocus{

    /**
     * Intent key for the DataResult that createListView reads; if the extra is absent,
     * getSerializableExtra returns null and the call to getQueryResult throws.
     */
    public static final String ID_EXTRA_MASTER_GROUPS_LIST = "com.cyvavik.umovandroid.view.ActivityMasterGroupsNew.MASTER_GROUPS_LIST";

    private ListView listViewMasterGroups;

    /**
     * Assigned in onCreateBusiness and read by every later lifecycle and menu method, so those
     * methods rely on onCreateBusiness having run first.
     */
    protected FeatureToggle featureToggle;
    /**
     * Recomputed every time onPrepareOptionsMenu runs and read only there, to decide whether the
     * next-section item is shown.
     */
    private boolean isExecutionAccelerated;
    private boolean hasNextSection;
    private boolean isActivityFinisherSection;

    public ActivityMasterGroupsNew() {
        // The flag given to the superclass is true only when all three hold: material design is
        // off, the show-menu toggle is on, and the current section is not an activity finisher
        // section; for example, a finisher section gives false even when both toggles allow it.
        super(!new FeatureToggleService().getFeatureToggle().isEnableMaterialDesignInterface() && new FeatureToggleService()
                .getFeatureToggle().isShowMenuTaskInExecutionActivity() && !TaskExecutionManager.getInstance().getCurrentSection().isActivityFinisher());
    }

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_master_groups_new);
        featureToggle = new FeatureToggleService().getFeatureToggle();

        // Material mode uses the generic back action, and the classic interface uses the back
        // action specific to this screen.
        if(featureToggle.isEnableMaterialDesignInterface()) {
            setBackAction(new ActionBack(this));
        } else {
            setBackAction(new ActionActivityMasterGroupsBack(this));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if(!featureToggle.isEnableMaterialDesignInterface()) {
            createSearchBar();
        }

        // The list is rebuilt on every start, not only once at creation, so it reflects the
        // intent's data each time the screen comes back.
        createListView();

        if(!featureToggle.isEnableMaterialDesignInterface()) {
            // The selection is restored only after createListView has set the adapter, because
            // setSelection has no rows to move to before that.
            setLastSelectedMasterGroup();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(!featureToggle.isEnableMaterialDesignInterface()) {
            // Invalidating the menu makes onPrepareOptionsMenu run again, so item visibility and
            // labels follow the current execution state when the user returns.
            supportInvalidateOptionsMenu();
            getSearchBar().requestFocus();
            // The search text is restored from the manager, so a search typed earlier survives
            // leaving and re-entering the screen.
            getSearchBar().setTextToSearch(TaskExecutionManager.getInstance().getValueToFindOnItemsSearch());
        }
    }

    protected void createSearchBar() {
        getSearchBar().setActionBarSearchExpandListener(new ItemSearchExpandableListener(this, 1), R.id.menu_activity_master_groups_new_search);
    }

    @SuppressWarnings("unchecked")
    protected void createListView() {
        DataResult dataQueryResult = (DataResult) getIntent().getSerializableExtra(ID_EXTRA_MASTER_GROUPS_LIST);
        // The result is an untyped List, which is why the method carries the unchecked warning
        // suppression.
        List queryResult = dataQueryResult.getQueryResult();
        listViewMasterGroups = (ListView)findViewById(R.id.activity_master_groups_new_list);
        listViewMasterGroups.setAdapter(new MasterGroupListAdapterNew(this, queryResult));
    }

    protected void setLastSelectedMasterGroup() {
        TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
        listViewMasterGroups.setSelection(taskExecutionManager.getIndexOfLastSelectedMasterGroup());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In material mode this method returns false, so Android shows no options menu.
        if(!featureToggle.isEnableMaterialDesignInterface()) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_activity_master_groups_new, menu);
            super.onCreateOptionsMenu(menu);
            return true;
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(!featureToggle.isEnableMaterialDesignInterface()) {
            TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
            ServiceProvider serviceProvider = new ServiceProvider(this);

            SectionService sectionService = serviceProvider.getService(SectionService.class);
            CustomThemeService themeService = serviceProvider.getService(CustomThemeService.class);

            // The three flags are read fresh on every prepare because the current task and section
            // can change while the screen is open.
            isExecutionAccelerated = taskExecutionManager.getCurrentActivityTask().isAccelerated();
            hasNextSection = sectionService.hasNextSection(taskExecutionManager.getCurrentSection(), taskExecutionManager.getCurrentSections());
            isActivityFinisherSection = taskExecutionManager.getCurrentSection().isActivityFinisher();

            menu.findItem(R.id.menu_activity_master_groups_new_search)
                    .setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "screen.items.search")));
            menu.findItem(R.id.menu_activity_master_groups_new_search)
                    .setIcon(themeService.getDrawableIdByButtonsIconsGroup("icon_search"));

            MenuItem menuItem = menu.findItem(R.id.menu_activity_master_groups_new_finalize_activity);
            // The finalize item keeps one id but switches label and icon: double check with
            // "finalize activity" when finalizing this section also ends the activity, and single
            // check with "finalize section" otherwise; both cases run ActionFinalizeSection.
            if(sectionService.mustFinalizeActivityAfterFinalizeSection(TaskExecutionManager.getInstance().getCurrentSection(), TaskExecutionManager.getInstance())) {
                menuItem.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.finalizeActivity")));
                menuItem.setIcon(themeService.getDrawableIdByButtonsIconsGroup("icon_double_check"));
            } else {
                menuItem.setTitle(customThemeService.getTextWithThemePrimaryColor(getResources().getString(R.string.finalize_section)));
                menuItem.setIcon(themeService.getDrawableIdByButtonsIconsGroup("icon_check"));
            }

            menu.findItem(R.id.menu_activity_master_groups_new_next_section)
                    .setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "criteriaSectionActivity.action.go")));
            menu.findItem(R.id.menu_activity_master_groups_new_next_section)
                    .setIcon(themeService.getDrawableIdByButtonsIconsGroup("icon_next"));
            // Visible only when all three flags allow it: for example, an accelerated task with a
            // next section whose current section is not a finisher shows the item, and changing
            // any one of these hides it.
            menu.findItem(R.id.menu_activity_master_groups_new_next_section)
                    .setVisible(isExecutionAccelerated && hasNextSection && !isActivityFinisherSection);

            menu.findItem(R.id.menu_activity_master_groups_new_cancel_activity)
                    .setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.cancelActivity")));

            menu.findItem(R.id.menu_activity_master_groups_new_collected_items)
                    .setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.collectedItems")));
            menu.findItem(R.id.menu_activity_master_groups_new_collected_items)
                    .setIcon(themeService.getDrawableIdByButtonsIconsGroup("icon_collected_items"));
            // The collected-items item is hidden when the task has a single section and the
            // section service reports that item completion is just one.
            menu.findItem(R.id.menu_activity_master_groups_new_collected_items)
                    .setVisible(!sectionService.thereIsOnlyOneSectionAndItemCompletionIsJustOne(taskExecutionManager.getCurrentSections()));

            // The keyboard-settings item appears only while the search input has focus, and the
            // null checks cover a search bar or input field that does not exist.
            if (getSearchBar() != null && getSearchBar().getInputField() != null && getSearchBar().getInputField().hasFocus()) {
                menu.findItem(R.id.menu_activity_master_groups_keyboard_settings)
                        .setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.settingsKeyboard")));
                menu.findItem(R.id.menu_activity_master_groups_keyboard_settings).setVisible(true);
            } else {
                menu.findItem(R.id.menu_activity_master_groups_keyboard_settings).setVisible(false);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action drawer
        if(isShowNavigationDrawer()) {
            // pass the event to ActionBarDrawerToggle, if it returns true, then it has handled the app icon touch event
            if (getActionBarDrawerToggle().onOptionsItemSelected(item)) {
                return true;
            }
        }
        // The superclass result is not used, and this method returns true for every item,
        // including ids that no case in the switch matches.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.menu_activity_master_groups_new_collected_items:
                new ActionManageCollectedItemsViewMode(this, null, ActionManageCollectedItemsViewMode.VIEW_MODE_COLLECTED_ITEMS).execute();
                break;
            case R.id.menu_activity_master_groups_keyboard_settings:
                getSearchBar().showPopupMenuKeyboardType(this);
                break;
            case R.id.menu_activity_master_groups_new_next_section:
                new ActionGoToNextMandatorySection(this).executeSafety();
                break;
            case R.id.menu_activity_master_groups_new_finalize_activity:
                new ActionFinalizeSection(this).execute();
                break;
            case R.id.menu_activity_master_groups_new_cancel_activity:
                new ActionCancelActivityTask(this, true).executeSafety();
                break;
        }

        return true;
    }

    @Override
    public void doRequestFocus() {
        if(!featureToggle.isEnableMaterialDesignInterface()) {
            getSearchBar().requestFocus();
        }
    }

    @Override
    public void clearEditTextSearchItems() {
        if(!featureToggle.isEnableMaterialDesignInterface()) {
            getSearchBar().setTextToSearch("");
        }
    }

    @Override
    public AdapterView.OnItemClickListener getListItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                closeDrawer();
                // The cast assumes the drawer list uses the TaskListAdapterNew that
                // getAdapterForNavigationDrawer returns, and the drawer is closed before the
                // selected task is run.
                new ActionSelectTaskFromNavigationDrawer(getActivity(), ((TaskListAdapterNew)parent.getAdapter()).getItem(position), false).execute();
            }
        };
    }

    @Override
    public BaseAdapter getAdapterForNavigationDrawer() {
        ActivityType currentActivityType = TaskExecutionManager.getInstance().getCurrentActivityType();

        // The drawer lists the tasks of the activity type currently being executed.
        List tasks = new TaskService(getActivity()).getTasksToShowOnActivityTasks(currentActivityType);
        TaskListAdapterNew taskAdapter = new TaskListAdapterNew(getActivity(), null, tasks, true, true, currentActivityType, true, false);

        return taskAdapter;
    }

	
}
