/*
 * Shows the activities of one selected task as expandable sections in a RecyclerView, built from
 * the task, its activity list and the activity type list passed in the launching Intent.
 * onCreateBusiness reads those extras and the system parameters, then configureSectionAdapter
 * either groups activities into one section per type plus a trailing section for untyped ones, or
 * puts them all in one untitled section. The options menu offers task data, map and analytical
 * query entries whose visibility comes from Intent flags. While the screen is started, a local
 * broadcast receiver watches for activity-finished notifications about this task and either
 * returns to the task list or reloads this screen.
 */
package com.cyvavik.umovandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionShowActivities;
import com.cyvavik.umovandroid.action.ActionShowAnaliticalQuery;
import com.cyvavik.umovandroid.action.ActionShowGeocoordinatesOrAddressOnMap;
import com.cyvavik.umovandroid.action.ActionShowTasks;
import com.cyvavik.umovandroid.action.ActionViewTaskDataMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.view.larepublica.expanableActivityTaskSection.ExpandableSectionActivityTaskFactory;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.List;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

public class ActivityActivitiesLR extends TTActionBarActivity {

	/**
	 * Intent extra keys read in onCreateBusiness; the two list extras must each hold a DataResult
	 * whose query result is the list, and the task extra must hold a Task, because every one is
	 * cast and dereferenced without a null check.
	 */
	public static final String ID_EXTRA_ACTIVITIES_LIST = "com.cyvavik.umovandroid.view.ActivityActivitiesLR.activitiesList";
	public static final String ID_EXTRA_HAS_TWO_AUTOMATIC_ACTIVITY = "com.cyvavik.umovandroid.view.ActivityActivitiesLR.activitiesHasTwoAutomaticActivity";
	public static final String ID_EXTRA_TASK_SELECTED = "com.cyvavik.umovandroid.view.ActivityActivitiesLR.activitiesTaskSelected";
	public static final String ID_EXTRA_SHOW_DATA_LOCATION = "com.cyvavik.umovandroid.view.ActivityActivitiesLR.showDataLocation";
	public static final String ID_EXTRA_SHOW_MAP_LOCATION = "com.cyvavik.umovandroid.view.ActivityActivitiesLR.showMapLocation";
	public static final String ID_EXTRA_SHOW_ANALITCAL_QUERY_OPTION = "com.cyvavik.umovandroid.view.ActivityActivitiesLR.showAnaliticalQuery";
	public static final String ID_EXTRA_ACTIVITY_TYPE_LIST = "com.cyvavik.umovandroid.view.ActivityActivitiesLR.activitiesActivityTypeList";

	/**
	 * Positions, not resource ids, of items in menu_activity_activities_lr: onPrepareOptionsMenu
	 * looks items up with Menu.getItem(index), so these values must follow the item order of that
	 * menu resource (map first, task data second, query third).
	 */
	private static final int MENU_STATIC_TYPE_TASK_DATA = 1;
	private static final int MENU_STATIC_TYPE_MAP = 0;
	private static final int MENU_STATIC_TYPE_ANALITICAL_QUERY = 2;

		
	
	private RecyclerView recyclerViewActiviesTask;
	private SectionedRecyclerViewAdapter sectionedRecyclerViewAdapter;
	private List<ActivityTask> activityTaskList;
	private List<ActivityType> activityTypeList;
	private boolean showDataLocation;
	private boolean showMapLocation;
	private boolean showAnalicalQueryOption;
	/**
	 * Non-null only between onStart and onStop; the register and unregister helpers use null to
	 * mean "not registered".
	 */
	private BroadcastReceiver taskOrActivityFinishedEventReceiver;
	private Snackbar snackbar;
	private boolean hasMoreThanOneAutomaticActivity;
	private Task task;
	private SystemParameters systemParameters;

	public ActivityActivitiesLR(){
	}

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_activities_lr);

		// The parameters decide both whether sections are grouped by activity type and which view
		// type the untyped or ungrouped section uses.
		this.systemParameters = (new SystemParametersService(getActivity())).getSystemParameters();

		// A missing extra yields null here, and the following getQueryResult call then throws
		// NullPointerException.
		DataResult dataResult = (DataResult) getIntent().getSerializableExtra( ID_EXTRA_ACTIVITIES_LIST);
		this.activityTaskList = (List<ActivityTask>) dataResult.getQueryResult();

		DataResult activityTypeListDataResult = (DataResult) getIntent().getSerializableExtra( ID_EXTRA_ACTIVITY_TYPE_LIST);
		this.activityTypeList = (List<ActivityType>) activityTypeListDataResult.getQueryResult();

		this.showDataLocation = getIntent().getBooleanExtra(ID_EXTRA_SHOW_DATA_LOCATION, false);
		this.showMapLocation = getIntent().getBooleanExtra(ID_EXTRA_SHOW_MAP_LOCATION, false);
		this.showAnalicalQueryOption = getIntent().getBooleanExtra(ID_EXTRA_SHOW_ANALITCAL_QUERY_OPTION, false);

		this.hasMoreThanOneAutomaticActivity = getIntent().getBooleanExtra(ID_EXTRA_HAS_TWO_AUTOMATIC_ACTIVITY, false);

		this.task = (Task) getIntent().getSerializableExtra(ID_EXTRA_TASK_SELECTED);

		this.recyclerViewActiviesTask = (RecyclerView) findViewById(R.id.recyclerViewActiviesLR);
		this.recyclerViewActiviesTask.setVisibility(View.VISIBLE);
		this.recyclerViewActiviesTask.setHasFixedSize(true);
		// A cache size of zero keeps no detached item views for reuse, so rows scrolled back into
		// view are rebound from the adapter.
		this.recyclerViewActiviesTask.setItemViewCacheSize(0);

  		// Assigned before the menu is prepared because setTitleAndIconWhenMenuItemVisible reads
  		// this service to pick icons.
  		customThemeService = new CustomThemeService(this);

		// Requires a non-null task; its description is translated through LanguageService for the
		// action bar title, and the back button returns to the task list with FLOW_BACK.
		setActionBarBackButton(LanguageService.getValue(this, this.task.getDescription()), new ActionShowTasks(this, ActionShowTasks.FLOW_BACK));

		if (hasMoreThanOneAutomaticActivity)
			showAlertForMoreThanOneAutomaticActivity();

		// Runs last so the lists, task and parameters read above are all set before sections are
		// built.
		this.configureSectionAdapter();
	}


	@Override protected void onStart() {
		super.onStart();
		// Registration is paired with onStop, so broadcasts are handled only while the screen is
		// started.
		this.registerToFinishTaskOrActivityEventBroadcastReceiver();
	}

	@Override protected void onStop() {
		super.onStop();
		this.unregisterToFinishTaskOrActivityEventBroadcastReceiver();
	}

	public void configureSectionAdapter(){
		this.sectionedRecyclerViewAdapter = new SectionedRecyclerViewAdapter();

		if(this.systemParameters.isShowActivityType()) {
			// Activities whose type id is 0 count as untyped.
			List<ActivityTask> activityTaskListWithoutType = filterTasksByActivityType(0L);
			// True only with exactly one type and no untyped activities; for example types [A]
			// with every activity of type A gives true, while types [A, B] or any untyped activity
			// gives false. The same value goes to every section built below.
			boolean onlyNoTypeTaskExists = this.activityTypeList.size() == 1 && activityTaskListWithoutType.size() == 0;

			// One section per type, in list order, even when the filter returns an empty list for
			// that type.
			for(int i = 0; i < this.activityTypeList.size(); i++) {
				ActivityType activityType = this.activityTypeList.get(i);
				List<ActivityTask> activityTaskList = filterTasksByActivityType(activityType.getId());

				this.sectionedRecyclerViewAdapter.addSection(
						(new ExpandableSectionActivityTaskFactory(
								getActivity(),
								task,
								activityTaskList,
								this.sectionedRecyclerViewAdapter,
								activityType.getDescription(),
								activityType.getActivityTaskViewType(),
								onlyNoTypeTaskExists)
						).makeSection()
				);
			}

			// The untyped section is appended after all typed ones and only when it has at least
			// one activity; it uses the system-wide view type since it has no type of its own.
			if (activityTaskListWithoutType.size() > 0){
				this.sectionedRecyclerViewAdapter.addSection(
						new ExpandableSectionActivityTaskFactory(
							getActivity(),
							task,
							activityTaskListWithoutType,
							this.sectionedRecyclerViewAdapter,
							getString(R.string.activityTaskGroupTitlekWithoutType),
							systemParameters.getActivityTaskViewType(),
							onlyNoTypeTaskExists
						).makeSection()
				);
			}
		}else {
			// Without grouping, every activity goes into one section with an empty title and the
			// flag forced to true.
			this.sectionedRecyclerViewAdapter.addSection(
					new ExpandableSectionActivityTaskFactory(
							getActivity(),
							task,
							activityTaskList,
							this.sectionedRecyclerViewAdapter,
							"",
							systemParameters.getActivityTaskViewType(),
							true
					).makeSection()
			);
		}

		// The layout manager and adapter are attached only after every section has been added.
		LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
		this.recyclerViewActiviesTask.setLayoutManager(layoutManager);

		this.recyclerViewActiviesTask.setAdapter(this.sectionedRecyclerViewAdapter);
	}

	/**
	 * Linear scan that keeps the original order; for 10 activities and 3 types,
	 * configureSectionAdapter calls it 4 times and so makes 40 comparisons.
	 */
	private List<ActivityTask> filterTasksByActivityType(long activityTypeId) {
		List<ActivityTask> result = new ArrayList<>();
		for(ActivityTask it: this.activityTaskList){
			if (it.getActivityTypeId() == activityTypeId)
				result.add(it);
		}
		return result;
	}

	private void showAlertForMoreThanOneAutomaticActivity() {
		// runOnUiThread makes the Snackbar work run on the UI thread whichever thread calls this
		// method.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				createSnackBar();
				snackbar.setText(getActivity().getString(R.string.activityTaskMoreThanOneAutomaticActivity));
				snackbar.setDuration(Snackbar.LENGTH_LONG);
				snackbar.show();
			}
		});
	}

	private void createSnackBar() {
		// Created with empty text and indefinite duration; callers must set the text and duration
		// before show.
		this.snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "", Snackbar.LENGTH_INDEFINITE);

		View snackbarView = snackbar.getView();
		TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
		// setTextAlignment exists from API 17, so older devices center the text through gravity
		// instead.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		else
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_activities_lr, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		menu.getItem(MENU_STATIC_TYPE_TASK_DATA).setVisible(this.showDataLocation);
		// The map entry needs both flags, so it never appears without the task data entry.
		menu.getItem(MENU_STATIC_TYPE_MAP).setVisible(this.showDataLocation && this.showMapLocation);
		menu.getItem(MENU_STATIC_TYPE_ANALITICAL_QUERY).setVisible(this.showAnalicalQueryOption);


		// Titles and icons are applied after visibility is set, because the helper only touches
		// visible items.
		this.setTitleAndIconWhenMenuItemVisible(menu, MENU_STATIC_TYPE_TASK_DATA, "general.data", "location_data");
		this.setTitleAndIconWhenMenuItemVisible(menu, MENU_STATIC_TYPE_MAP, "general.map", "location_map");
		this.setTitleAndIconWhenMenuItemVisible(menu, MENU_STATIC_TYPE_ANALITICAL_QUERY,"menu.queries", "icon_search");

		return true;
	}

	private void setTitleAndIconWhenMenuItemVisible(Menu menu, int menuId, String titleId, String iconTag) {
		// Hidden items are skipped; visible ones get a translated title tinted gray_5 over its
		// full length and a theme icon looked up by tag.
		if (menu.getItem(menuId).isVisible()) {
			SpannableString titleMenu = new SpannableString(LanguageService.getValue(getActivity(), titleId));
			titleMenu.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_5)), 0, titleMenu.length(), 0);
			menu.getItem(menuId).setTitle(titleMenu);
			menu.getItem(menuId).setIcon(customThemeService.getDrawableIdByButtonsIconsGroup(iconTag));
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item){
		// Returns true for every item, including ids not matched below, after letting the base
		// class see the selection.
		super.onOptionsItemSelected(item);

		switch(item.getItemId()) {
			case R.id.menuTaskData:
				new ActionViewTaskDataMD(getActivity(), this.task).execute();
				break;
			case R.id.menuMap:
				new ActionShowGeocoordinatesOrAddressOnMap(getActivity(), this.task).execute();
				break;

			case R.id.menuAnalitcalQuery:
				// A task without a Location gets one holding only its location description, stored
				// on the task so later selections reuse it.
				if (this.task.getLocation() == null) {
					this.task.setLocation(buildLocationForAnaliticalQueryIfNecessary());
				}
				new ActionShowAnaliticalQuery(getActivity(), this.task.getLocation()).execute();
				break;
		}

		return true;
	}

	private Location buildLocationForAnaliticalQueryIfNecessary(){
		Location location = new Location();
		location.setDescription(this.task.getLocationDescription());

		return location;
	}


	private void registerToFinishTaskOrActivityEventBroadcastReceiver() {
		// The null check stops a second receiver from being registered for the same start.
		if (this.taskOrActivityFinishedEventReceiver == null) {
			this.taskOrActivityFinishedEventReceiver = new BroadcastReceiver() {
				@Override public void onReceive(Context context, Intent intent) {
					// The broadcast task id defaults to 0 when absent, so it matches only a task
					// whose id equals the extra.
					boolean activityActualOfTaskFinished = intent.getLongExtra("com.cyvavik.umovandroid.model.Task.FinishBroadcastNotificationTaskIdExtra", 0) == task.getId();
					if (activityActualOfTaskFinished) {
						// The task counts as finished when TaskService no longer finds it; in that
						// case the screen returns to the task list, otherwise it reloads the
						// activities in MODE_REFRESHING with the current activity type from
						// TaskExecutionManager.
						boolean taskFinished = !(new TaskService(ActivityActivitiesLR.this)).taskStillExists(task);
						if (taskFinished) {
							if (intent.getAction().equals("com.cyvavik.umovandroid.model.Task.ActivityFinishedOnTaskBroadcastNotificationAction")) {
								new ActionShowTasks(ActivityActivitiesLR.this, ActionShowTasks.FLOW_BACK).execute();
							}
						} else {
							new ActionShowActivities(ActivityActivitiesLR.this, TaskExecutionManager.getInstance().getCurrentActivityType(), ActionShowActivities.MODE_REFRESHING, task).execute();
						}
					}
				}
			};

			LocalBroadcastManager.getInstance(this).registerReceiver(
					this.taskOrActivityFinishedEventReceiver,
					new IntentFilter("com.cyvavik.umovandroid.model.Task.ActivityFinishedOnTaskBroadcastNotificationAction")
			);
		}
	}

	private void unregisterToFinishTaskOrActivityEventBroadcastReceiver() {
		if (this.taskOrActivityFinishedEventReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(this.taskOrActivityFinishedEventReceiver);
			// Clearing the field lets the next onStart register a new receiver.
			this.taskOrActivityFinishedEventReceiver = null;
		}
	}
}
