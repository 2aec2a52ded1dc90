/*
 * Shows the sections of the task being executed, with a one-row swipe list of the current task
 * above them and a menu to finalize the activity or show a summary of entered data. The current
 * task, activity type, activity task and sections all come from the TaskExecutionManager
 * singleton, so those must be set before this screen opens; only the execution state comes from
 * the intent. The swipe listener tracks the open row and a count of open rows, and keeps the
 * navigation drawer locked while the count is above zero. The drawer, when shown, lists the tasks
 * of the current activity type.
 */
package com.cyvavik.umovandroid.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.fortysevendeg.swipelistview.a_2;
import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionBackToActivities;
import com.cyvavik.umovandroid.action.ActionCheckData;
import com.cyvavik.umovandroid.action.ActionFinalizeActivityTask1PrePhotos;
import com.cyvavik.umovandroid.action.ActionSelectTaskFromNavigationDrawer;
import com.cyvavik.umovandroid.adapter.SectionListAdapterNew;
import com.cyvavik.umovandroid.adapter.TaskListAdapterNew;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.type.ActivityCheckDataPreviousFlow;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.Arrays;

public class ActivitySectionsNew extends TTActionBarActivity {

    /**
     * These are positions, not ids. The menu resource must list finalize first and check data
     * second.
     */
    final static private int MENU_FINALIZE_ACTIVITY = 0;
    final static private int MENU_CHECK_DATA = 1;

    public static final String ID_EXTRA_EXECUTION_STATE = "com.cyvavik.umovandroid.view.ActivitySectionsNew.executionState";

    private SwipeListView swipeListView;
    private TaskListAdapterNew taskListAdapter;

    /**
     * A value of -1 means no row is recorded as open.
     */
    private int openedPosition = -1;
    private ActivityTypeService activityTypeService;
    /**
     * This counts opens minus closes. The drawer is unlocked only when the count returns to 0.
     */
    private int swipeListItemsOpened = 0;
    private ListView listViewSection;

    public ActivitySectionsNew() {
        // This runs at construction, before onCreate, so the toggle is decided without the intent
        // or views.
        super(new FeatureToggleService().getFeatureToggle().isShowMenuTaskInExecutionActivity());
    }



    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sections_new);
        setBackAction(new ActionBackToActivities(this));

        createSwipeListView();
        createList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        supportInvalidateOptionsMenu();
    }

    private void createSwipeListView() {
        activityTypeService = new ActivityTypeService(this);
        swipeListView = (SwipeListView) findViewById(R.id.activityTasks_listView);
        swipeListView.setViewWidth(getViewWidth());
        swipeListView.setSwipeOpenOnLongPress(true);
        swipeListView.setSwipeListViewListener(new a_2() {
            @Override
            public void a(int position, boolean selected, ViewGroup parent) {
                // Each open records its row, raises the count, locks the drawer when the drawer is
                // in use, and shows the row's back view.
                openedPosition = position;
                swipeListItemsOpened++;
                if (isShowNavigationDrawer()) {
                    lockActivityTasksDrawerLayout();
                }
                parent.findViewById(R.id.back).setVisibility(View.VISIBLE);
            }

            @Override
            public void a(int position) {
                // This acts only when some row is recorded as open and the event is for a
                // different row. With -1 recorded it does nothing.
                if (openedPosition > -1 && openedPosition != position) {
                    swipeListView.g();
                }
            }

            @Override
            public void b(int position, boolean selected, ViewGroup parent) {
                // A close resets the recorded row but only lowers the count. For example, two
                // opens give 2, and one close leaves 1 with the drawer still locked.
                openedPosition = -1;
                swipeListItemsOpened--;
                if (swipeListItemsOpened == 0 && isShowNavigationDrawer()) {
                    unlockActivityTasksDrawerLayout();
                }
                parent.findViewById(R.id.back).setVisibility(View.GONE);
            }

            @Override
            public int c(int position) {
                return super.c(position);
            }
        });

        // The list holds one element, the current task, so the swipe list has at most that one
        // row.
        taskListAdapter = new TaskListAdapterNew(this, swipeListView,
                Arrays.asList(TaskExecutionManager.getInstance().getCurrentTask()), false, false,
                TaskExecutionManager.getInstance().getCurrentActivityType(), false, false);

        swipeListView.setAdapter(taskListAdapter);
        swipeListView.g();
        // The list is hidden when the adapter has no rows or the activity type does not ask for
        // the header.
        swipeListView.setVisibility(taskListAdapter.isEmpty() || !isShowHeaderDataLocationAndTask() ? View.GONE : View.VISIBLE);
    }

    private boolean isShowHeaderDataLocationAndTask() {
        ActivityType activityType;
        // An id of 0 is treated as having no type without any lookup. A null result from the
        // lookup also yields false.
        long activityTypeId = TaskExecutionManager.getInstance().getCurrentActivityTask().getActivityTypeId();
        if (activityTypeId == 0){
            activityType = null;
        }else {
            activityType = new ActivityTypeService(this).retrieveById(activityTypeId);
        }
        return activityType != null ? activityType.isShowHeaderDataLocationAndTask() : false;
    }

    private void createList() {
        // This may be null if the extra is missing, and it is passed unchanged to the section
        // adapter.
        ExecutionState executionState = (ExecutionState) getIntent().getSerializableExtra(ActivitySectionsNew.ID_EXTRA_EXECUTION_STATE);

        listViewSection = (ListView) findViewById(R.id.activity_sections_list);
        listViewSection.setAdapter(new SectionListAdapterNew(this, TaskExecutionManager.getInstance().getCurrentSections(), executionState));

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ServiceProvider serviceProvider = new ServiceProvider(this);
        // The local variable shadows the field, so the titles below reach the field through this,
        // while the icons use this local service.
        CustomThemeService customThemeService = serviceProvider.getService(CustomThemeService.class);
        //set item of actionbar
        MenuItem itemMenu0 = menu.getItem(MENU_FINALIZE_ACTIVITY);
        itemMenu0.setTitle(this.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this,"general.finalizeActivity")));
        itemMenu0.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_double_check"));

        MenuItem itemMenu1 = menu.getItem(MENU_CHECK_DATA);
        itemMenu1.setTitle(this.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this,"general.showSummaryOfInformedData")));
        itemMenu1.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_resume"));
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_sections_new, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        swipeListView.g();
        if (isShowNavigationDrawer()) {
            // The drawer toggle gets the first chance at the item. If it handles the item, the
            // menu actions below are skipped.
            if (getActionBarDrawerToggle().onOptionsItemSelected(item)) {
                return true;
            }
        }

        // The result of super is ignored, and true is always returned.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.menu_activity_sections_new_check_data:
                new ActionCheckData(this, ActivityCheckDataPreviousFlow.UNSPECIFIED, false).execute();
                break;
            case R.id.menu_activity_sections_new_finalize_activity:
                new ActionFinalizeActivityTask1PrePhotos(this).executeSafety();
                break;
        }

        return true;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The row width is recomputed from getViewWidth after each configuration change, such as a
        // rotation.
        swipeListView.g();
        swipeListView.setViewWidth(getViewWidth());
    }


    @Override
    public AdapterView.OnItemClickListener getListItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                closeDrawer();
                // The cast holds because getAdapterForNavigationDrawer supplies a
                // TaskListAdapterNew. The drawer is closed before the chosen task's action runs.
                new ActionSelectTaskFromNavigationDrawer(getActivity(), ((TaskListAdapterNew)adapter.getAdapter()).getItem(position), false).execute();
            }
        };
    }

    @Override
    public BaseAdapter getAdapterForNavigationDrawer() {
        ActivityType currentActivityType = TaskExecutionManager.getInstance().getCurrentActivityType();

        // Unlike the header list, no swipe list view is passed here. The rows are the tasks
        // TaskService returns for the current activity type.
        return new TaskListAdapterNew(getActivity(), null, new TaskService(
                getActivity()).getTasksToShowOnActivityTasks(currentActivityType), true, true, currentActivityType, true, false);
    }
}
