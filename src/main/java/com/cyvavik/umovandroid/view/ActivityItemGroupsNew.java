package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionActivityItemsBack;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionCancelActivityTask;
import com.cyvavik.umovandroid.action.ActionFinalizeSection;
import com.cyvavik.umovandroid.action.ActionGoToNextMandatorySection;
import com.cyvavik.umovandroid.action.ActionManageCollectedItemsViewMode;
import com.cyvavik.umovandroid.action.ActionSearchItems;
import com.cyvavik.umovandroid.action.ActionSelectTaskFromNavigationDrawer;
import com.cyvavik.umovandroid.adapter.ItemGroupListAdapterNew;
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

/**
 * Lists the item groups of the current master group, passed in the intent extra (between the
 * master groups and the items screens). Same options as the master groups screen.
 */
public class ActivityItemGroupsNew extends TTActionBarActivity implements ISearchItemsRequestFocus {

    public static final String ID_EXTRA_ITEM_GROUPS_LIST = "com.cyvavik.umovandroid.view.ActivityItemGroupsNew.ITEM_GROUPS_LIST";

    private ListView listViewItemGroups;

    private FeatureToggle featureToggle;

    public ActivityItemGroupsNew() {
        super(!new FeatureToggleService().getFeatureToggle().isEnableMaterialDesignInterface() && new FeatureToggleService()
                .getFeatureToggle().isShowMenuTaskInExecutionActivity() && !TaskExecutionManager.getInstance().getCurrentSection().isActivityFinisher());
    }

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_item_groups_new);
        featureToggle = new FeatureToggleService().getFeatureToggle();

        if(featureToggle.isEnableMaterialDesignInterface()) {
            setBackAction(new ActionBack(this));
        } else {
            setBackAction(new ActionActivityItemsBack(this));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if(!featureToggle.isEnableMaterialDesignInterface()) {
            getSearchBar().setActionBarSearchExpandListener(new ItemSearchExpandableListener(this, ActionSearchItems.SEARCH_COMES_FROM_ITEM_GROUPS), R.id.menu_activity_master_groups_new_search);
        }

        createListView();

        if(!featureToggle.isEnableMaterialDesignInterface()) {
            listViewItemGroups.setSelection(TaskExecutionManager.getInstance().getIndexOfLastSelectedItemGroup());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(!featureToggle.isEnableMaterialDesignInterface()) {
            supportInvalidateOptionsMenu();
            getSearchBar().requestFocus();
            getSearchBar().setTextToSearch(TaskExecutionManager.getInstance().getValueToFindOnItemsSearch());
        }
    }

    @SuppressWarnings("unchecked")
    private void createListView() {
        DataResult dataQueryResult = (DataResult) getIntent().getSerializableExtra(ID_EXTRA_ITEM_GROUPS_LIST);
        List queryResult = dataQueryResult.getQueryResult();
        listViewItemGroups = (ListView)findViewById(R.id.activity_item_groups_new_list);
        listViewItemGroups.setAdapter(new ItemGroupListAdapterNew(this, queryResult));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(!featureToggle.isEnableMaterialDesignInterface()) {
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

            boolean isExecutionAccelerated = taskExecutionManager.getCurrentActivityTask().isAccelerated();
            boolean hasNextSection = sectionService.hasNextSection(taskExecutionManager.getCurrentSection(), taskExecutionManager.getCurrentSections());
            boolean isActivityFinisherSection = taskExecutionManager.getCurrentSection().isActivityFinisher();

            menu.findItem(R.id.menu_activity_master_groups_new_search)
                    .setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "screen.items.search")));
            menu.findItem(R.id.menu_activity_master_groups_new_search)
                    .setIcon(themeService.getDrawableIdByButtonsIconsGroup("icon_search"));

            MenuItem menuItem = menu.findItem(R.id.menu_activity_master_groups_new_finalize_activity);
            if(sectionService.mustFinalizeActivityAfterFinalizeSection(taskExecutionManager.getCurrentSection(), taskExecutionManager)) {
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
            menu.findItem(R.id.menu_activity_master_groups_new_next_section)
                    .setVisible(isExecutionAccelerated && hasNextSection && !isActivityFinisherSection);

            menu.findItem(R.id.menu_activity_master_groups_new_cancel_activity)
                    .setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.cancelActivity")));

            menu.findItem(R.id.menu_activity_master_groups_new_collected_items)
                    .setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.collectedItems")));
            menu.findItem(R.id.menu_activity_master_groups_new_collected_items)
                    .setIcon(themeService.getDrawableIdByButtonsIconsGroup("icon_collected_items"));
            menu.findItem(R.id.menu_activity_master_groups_new_collected_items)
                    .setVisible(!sectionService.thereIsOnlyOneSectionAndItemCompletionIsJustOne(taskExecutionManager.getCurrentSections()));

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
        if(isShowNavigationDrawer()) {
            if (getActionBarDrawerToggle().onOptionsItemSelected(item)) {
                return true;
            }
        }
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.menu_activity_master_groups_new_collected_items:
                new ActionManageCollectedItemsViewMode(this, null, 1).execute();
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
                new ActionSelectTaskFromNavigationDrawer(getActivity(), ((TaskListAdapterNew)parent.getAdapter()).getItem(position), false).execute();
            }
        };
    }

    @Override
    public BaseAdapter getAdapterForNavigationDrawer() {
        ActivityType currentActivityType = TaskExecutionManager.getInstance().getCurrentActivityType();

        List tasks = new TaskService(getActivity()).getTasksToShowOnActivityTasks(currentActivityType);
        return new TaskListAdapterNew(getActivity(), null, tasks, true, true, currentActivityType, true, false);
    }
}
