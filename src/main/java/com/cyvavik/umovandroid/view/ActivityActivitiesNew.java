/*
 * Shows the activities of the task held by TaskExecutionManager: a SwipeListView header with that
 * task and a ListView of activities taken from the launching Intent. The header is hidden when its
 * adapter is empty or when no activity of the task has a type flagged to show header data. A
 * navigation drawer lists the tasks for the current activity type and opens one on click. Swipe
 * callbacks track the last opened row and a count of opened rows to lock and unlock the drawer.
 */
package com.cyvavik.umovandroid.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.fortysevendeg.swipelistview.a_2;
import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionSelectTaskFromNavigationDrawer;
import com.cyvavik.umovandroid.action.ActionShowTasks;
import com.cyvavik.umovandroid.adapter.ActivitiesListAdapter;
import com.cyvavik.umovandroid.adapter.TaskListAdapterNew;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.Arrays;
import java.util.List;

public class ActivityActivitiesNew extends TTActionBarActivity {

	public static final String ID_EXTRA_ACTIVITIES_LIST = "com.cyvavik.umovandroid.view.ActivityActivitiesNew.activitiesList";

	private SwipeListView swipeListView;
	private TaskListAdapterNew taskListAdapter;
	/**
	 * Starts at INVALID_POSITION; the counter below tracks how many rows are open, and the drawer
	 * is unlocked only when it falls back to zero.
	 */
	private int openedPosition = SwipeListView.INVALID_POSITION;
	private int swipeListItemsOpened = 0;

	private ActivityTaskService activityTaskService;
	private ActivityTypeService activityTypeService;
	private List<ActivityTask> activityTasks;
	private List<ActivityType> activityTypes;

	public ActivityActivitiesNew(){
		super(new FeatureToggleService().getFeatureToggle().isShowMenuTaskInExecutionActivity());
	}

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_activities);

		activityTaskService = new ActivityTaskService(this);
		activityTypeService = new ActivityTypeService(this);

		createSwipeListView();

		setBackAction(new ActionShowTasks(this, ActionShowTasks.FLOW_BACK));
	}

	@Override protected void onStart() {
		super.onStart();

		// Re-read on every onStart, and a new adapter replaces the old one, so the list is rebuilt
		// each time the screen becomes visible; a missing extra throws NullPointerException here.
		DataResult activitiesDataResult = (DataResult) this.getIntent().getSerializableExtra(ActivityActivitiesNew.ID_EXTRA_ACTIVITIES_LIST);
		List activities = activitiesDataResult.getQueryResult();

		ActivitiesListAdapter adapter = new ActivitiesListAdapter(this, activities, TaskExecutionManager.getInstance().getCurrentTask());

		ListView listView = (ListView) findViewById(R.id.activity_activities_list);
		listView.setAdapter(adapter);

	}



	@Override protected void onStop() {
		super.onStop();
	}

	private void createSwipeListView() {
		swipeListView = (SwipeListView) findViewById(R.id.activityTasks_listView);
		// Recomputed in onConfigurationChanged so the width follows rotation.
		swipeListView.setViewWidth(getViewWidth());
		swipeListView.setSwipeOpenOnLongPress(true);

		swipeListView.setSwipeListViewListener(new a_2() {

			@Override public void a(int position) {
				// Acts only when some row is recorded and the given position is a different row.
				if (openedPosition > -1 && openedPosition != position) {
					swipeListView.g();
				}
			}

			@Override
			public void a(int position,
					boolean toRight, ViewGroup view) {
				// Records the position, counts one more open row, locks the drawer if it is shown
				// and reveals the row's back view.
				openedPosition = position;

				swipeListItemsOpened++;

				if (isShowNavigationDrawer())
					lockActivityTasksDrawerLayout();

				view.findViewById(R.id.back).setVisibility(View.VISIBLE);
			}

			@Override public void b(int position,
					boolean toRight, ViewGroup view) {
				openedPosition = SwipeListView.INVALID_POSITION;

				swipeListItemsOpened--;

				// The drawer stays locked while any row is still counted open; with two rows open,
				// closing one leaves the count at 1 and the lock in place.
				if (swipeListItemsOpened == 0 && isShowNavigationDrawer())
					unlockActivityTasksDrawerLayout();

				view.findViewById(R.id.back).setVisibility(View.GONE);
			}

			@Override public int c(int position) {
				return super.c(position);
			}

		});

		// The header adapter holds a one-element list with the current task and the current
		// activity type.
		taskListAdapter = new TaskListAdapterNew(this, swipeListView,
				Arrays.asList(TaskExecutionManager.getInstance().getCurrentTask()),
				false, false, TaskExecutionManager.getInstance().getCurrentActivityType(), false, false);
		swipeListView.setAdapter(taskListAdapter);

		swipeListView.g();

		// Hidden when the adapter has no rows or when isShowHeaderDataLocationAndTask returns
		// false, which also reloads types and activities.
		swipeListView.setVisibility(taskListAdapter.isEmpty() || !isShowHeaderDataLocationAndTask() ? View.GONE: View.VISIBLE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		swipeListView.g();

		// Both paths return true, so every item is reported handled.
		if (isShowNavigationDrawer() && getActionBarDrawerToggle().onOptionsItemSelected(item)) {
			return true;
		}

		return true;
	}

	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		swipeListView.g();

		swipeListView.setViewWidth(getViewWidth());
	}

	private boolean isShowHeaderDataLocationAndTask() {
		// Both lists are queried on every call and kept in the fields.
		activityTypes = activityTypeService.retrieveAll().getQueryResult();
		activityTasks = activityTaskService.retrieveActivitiesFromTask(TaskExecutionManager.getInstance().getCurrentTask()).getQueryResult();

		boolean newShowHeaderDataLocationAndTask = false;
		// With no types the result stays false without scanning; otherwise the labelled break
		// stops at the first activity whose type id matches a type flagged to show the header,
		// e.g. activities of types [2, 5] with only type 5 flagged give true at the second
		// activity.
		if (!activityTypes.isEmpty()) {
			inner: for (ActivityTask activityTask : activityTasks) {
				for (ActivityType activityType : activityTypes) {
					if (activityTask.getActivityTypeId() == activityType.getId()
							&& activityType.isShowHeaderDataLocationAndTask()) {
						newShowHeaderDataLocationAndTask = true;
						break inner;
					}
				}
			}
		}

		return newShowHeaderDataLocationAndTask;
	}

	@Override
	public AdapterView.OnItemClickListener getListItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The drawer is closed before the clicked task is handed to
				// ActionSelectTaskFromNavigationDrawer.
				closeDrawer();
				new ActionSelectTaskFromNavigationDrawer(getActivity(), ((TaskListAdapterNew) parent.getAdapter()).getItem(position), true).execute();
			}
		};
	}

	@Override public BaseAdapter getAdapterForNavigationDrawer() {
		ActivityType activityType = TaskExecutionManager.getInstance().getCurrentActivityType();
		// The drawer adapter has no swipe view and lists the tasks TaskService returns for the
		// current activity type.
		return new TaskListAdapterNew(getActivity(), null, (new TaskService(getActivity())).getTasksToShowOnActivityTasks(activityType), true, true, activityType, true, false);
	}
}
