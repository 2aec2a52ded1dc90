/*
 * Shows the tasks of the current activity type either as a swipe list or as a grid with sticky
 * headers, next to a navigation drawer menu and an action-bar menu for search, add, sync and
 * keyboard settings. onCreateBusiness builds the services and views once, while onResume reloads
 * the tasks through loadListOrGridView each time the screen comes back. onStart and onStop are
 * paired: they attach and detach the media-sync callback and the task-finished local broadcast
 * receiver. A single shared snackbar shows media-sending progress and data-extraction status, and
 * during extraction the window ignores touches until enableUserInteraction runs.
 */
package com.cyvavik.umovandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionAddNewLocationOrNewTask;
import com.cyvavik.umovandroid.action.ActionExit;
import com.cyvavik.umovandroid.action.ActionManualSync;
import com.cyvavik.umovandroid.action.ActionSelectTaskFromList;
import com.cyvavik.umovandroid.action.ActionShowTasks;
import com.cyvavik.umovandroid.action.ActionVerifyIfThereAreDataToExtract;
import com.cyvavik.umovandroid.adapter.MenuAdapter;
import com.cyvavik.umovandroid.adapter.TaskGridAdapterNew;
import com.cyvavik.umovandroid.adapter.TaskListAdapterNew;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.MenuItem;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.ExecutePrintLabelStructuralFunctionService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MenuItemService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskGPSExecutionService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.sync.AutomaticSync;
import com.cyvavik.umovandroid.sync.MediaCallbackToShowStatusOnTasksScreen;
import com.cyvavik.umovandroid.sync.MediaSyncController;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.view.actionbar.TaskSearchExpandableListener;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

public class ActivityTasksNew extends TTActionBarActivity implements AdapterView.OnItemClickListener, MediaCallbackToShowStatusOnTasksScreen {

	/**
	 * These constants are positions passed to menu.getItem, not item ids, so they must follow the
	 * order of the items in menu_activity_tasks_new.
	 */
	private static final int MENU_ADD_TASK_ADD_LOCATION = 1;
	private static final int MENU_KEYBOARD_TYPE = 3;
	private static final int MENU_SEARCH_TASK = 0;
	private static final int MENU_SYNC = 2;
	/**
	 * 0 selects the swipe list and 1 the grid; it is read from AppRuntime at creation and written
	 * back on each load that finds tasks.
	 */
	private int typeViewTasks;
	/**
	 * Holds the position of the swipe row last opened, or -1 when none is open; a tap on another
	 * row while it is set goes to swipeListView rather than to the task.
	 */
	private int openedPosition = -1;
	/**
	 * Counts the swipe rows that are open; the drawer stays locked while this is above zero.
	 */
	private int swipeListItemsOpened = 0;
	private TaskService taskService;
	private SwipeListView swipeListView;
	private StickyGridHeadersGridView gridView;
	private ImageView showAsList;
	private ImageView showAsGrid;
	private ActivityTypeService activityTypeService;
	private AppRuntime appRuntime;
	private BroadcastReceiver taskFinishedEventReceiver;
	private FeatureToggle featureToggle;
	private ExecutePrintLabelStructuralFunctionService executePrintLabelStructuralFunctionService;
	private MenuAdapter menuAdapter;
	private TextView noTasksNotification;
	private CustomThemeService customThemeService;
	private Snackbar snackbar;
	private SystemParameters systemParameters;
	private SystemParametersService systemParametersService;

	public ActivityTasksNew() {
		super(true);
	}

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_tasks_new_drawer_layout);
		this.getSearchBar().setActionBarSearchExpandListener(
				new TaskSearchExpandableListener(ActivityTasksNew.this), R.id.menuSearchTask);
		systemParametersService = new SystemParametersService(this);
		systemParameters = systemParametersService.getSystemParameters();
		customThemeService = new CustomThemeService(this);
		taskService = new TaskService(getActivity());
		activityTypeService = new ActivityTypeService(getActivity());
		appRuntime = new AppRuntime(this);
		featureToggle = featureToggleService.getFeatureToggle();
		executePrintLabelStructuralFunctionService = new ExecutePrintLabelStructuralFunctionService(this);
		noTasksNotification = (TextView)findViewById(R.id.activity_tasks_new_content_fragment_no_tasks_notification);
		swipeListView = (SwipeListView) findViewById(R.id.activityTasks_listView);
		gridView = (StickyGridHeadersGridView) findViewById(R.id.activityTasks_gridView);
		menuAdapter = new MenuAdapter(this, new MenuItemService(this).getMenuItems());
		super.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
			}
			@Override
			public void onDrawerStateChanged(int slideOffset) {
			}
			// The drawer menu adapter is notified on every slide step, so its rows are redrawn
			// while the drawer moves.
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				menuAdapter.notifyDataSetChanged();
			}
			@Override
			public void onDrawerClosed(View drawerView) {
			}
		});
		LinearLayout linearLayoutShowAsListOrGrid = (LinearLayout)findViewById(R.id.showAsListOrGridContainer);
		PhoneParametersService phoneParametersService = new PhoneParametersService(this);
		// The list/grid switch container is made visible only on Gingerbread or newer; on older
		// versions it keeps the visibility set in the layout.
		if (phoneParametersService.isGingerbreadOrGreater()) {
			linearLayoutShowAsListOrGrid.setVisibility(View.VISIBLE);
		}
		showAsList = (ImageView) findViewById(R.id.showAsList);
		showAsGrid = (ImageView) findViewById(R.id.showAsGrid);
		AgentService agentService = new AgentService(this);
		// In the Stemac environment both switch buttons are hidden, so the view type stays the one
		// stored in AppRuntime.
		if (agentService.isStemacEnvironment()){
			showAsList.setVisibility(View.GONE);
			showAsGrid.setVisibility(View.GONE);
		}
		createSnackBar();
		// Only the stored type is read here; buttons and views are applied later, when onResume
		// calls loadListOrGridView.
		typeViewTasks = appRuntime.getTypeViewTasks();
		AutomaticSync.getInstance().verifySyncNow(this);
		super.verifyAndroidPermissions();
		executePrintLabelStructuralFunctionService.callUmovPrinterLabelIfNecessary();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and removed in onStop, so the media sync controller updates this
		// screen's snackbar only while it is visible.
		MediaSyncController.getInstance(this).setMediaCallbackToShowStatusOnTasksScreen(this);
		registerToFinishTaskEventBroadcastReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up tasks changed while another screen was in front.
		loadListOrGridView();
		// The extraction check runs only when the system parameters enable sending and receiving
		// data in the background.
		if (systemParameters.isSendAndReceiveDataInBackground()) {
			ActionVerifyIfThereAreDataToExtract actionVerifyIfThereAreDataToExtract = new ActionVerifyIfThereAreDataToExtract(this);
			actionVerifyIfThereAreDataToExtract.execute(true);
		}
		new TaskGPSExecutionService(this).checkMissingAlertsForTasksInsideExecutionRadius(getIntent());
	}

	@Override
	protected void onStop() {
		super.onStop();
		MediaSyncController.getInstance(this).removeMediaCallbackToShowStatusOnTasksScreen(this);
		unregisterToFinishTaskEventBroadcastReceiver();
	}

	private void createSnackBar() {
		// The snackbar is built once with empty text and no timeout; showMediaStatus and
		// showExtractionSnackBarAndDisableUserInteraction set its text later, and it stays up
		// until dismissed.
		snackbar = Snackbar.make(findViewById(android.R.id.content), "", Snackbar.LENGTH_INDEFINITE);
		TextView snackBarTextView = (TextView)snackbar.getView().findViewById(R.id.snackbar_text);
		// setTextAlignment exists only from API 17, so older versions center the text through
		// gravity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			snackBarTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		} else {
			snackBarTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		}
	}

	/**
	 * The View parameter matches the signature Android requires for a click handler declared in a
	 * layout.
	 */
	public void showAsList(View view) {
		typeViewTasks = 0;
		manageTypeViewImageButtons();
		loadListOrGridView();
	}

	public void showAsGrid(View view) {
		typeViewTasks = 1;
		manageTypeViewImageButtons();
		loadListOrGridView();
	}

	/**
	 * Disables the button of the active mode, so it can't be picked again, and shows its enabled
	 * image; the other button is re-enabled with its disabled image. Values other than 0 and 1
	 * leave both buttons unchanged.
	 */
	private void manageTypeViewImageButtons() {
		switch (typeViewTasks) {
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

	/**
	 * Tasks come from TaskService filtered by the activity type current in TaskExecutionManager.
	 * With no tasks, both views are hidden, the localized "screen.tasks.no.tasks" text is shown
	 * and the view type is not saved. Otherwise the view matching typeViewTasks is filled and
	 * shown and the other is hidden.
	 */
	public void loadListOrGridView() {
		List<Task> tasks = taskService.getTasksToShowOnActivityTasks(TaskExecutionManager.getInstance().getCurrentActivityType());
		if (tasks.isEmpty()) {
			swipeListView.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			noTasksNotification.setText(LanguageService.getValue(getActivity(), "screen.tasks.no.tasks"));
			noTasksNotification.setVisibility(View.VISIBLE);
		} else {
			noTasksNotification.setVisibility(View.GONE);
			final TaskListAdapterNew tlan;
			manageTypeViewImageButtons();
			// A typeViewTasks other than 0 or 1 changes neither view but is still saved below.
			switch (typeViewTasks) {
				case 0:
					tlan = new TaskListAdapterNew(this, swipeListView, tasks, true, true,
							TaskExecutionManager.getInstance().getCurrentActivityType(), false, true);
					swipeListView.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
					// The hidden view's adapter is cleared, so only the visible view holds the
					// task list.
					// stickygridheaders 1.0.1 wraps any adapter it gets (null fails): an empty one clears it.
					gridView.setAdapter(new ArrayAdapter<Task>(this, 0));
					// The swipe listener captures tlan, so a tapped position resolves to a task
					// from this same adapter.
					configureSwipeListView(tlan);
					swipeListView.setAdapter(tlan);
					swipeListView.g();
					break;
				case 1:
					gridView.setVisibility(View.VISIBLE);
					swipeListView.setVisibility(View.GONE);
					// In grid mode the list adapter is set to null, so only the grid holds the
					// task list.
					swipeListView.setAdapter(null);
					gridView.setAdapter(new TaskGridAdapterNew(this, tasks, true, true, TaskExecutionManager.getInstance().getCurrentActivityType()));
					break;
			}
			//Save view type preference by user
			appRuntime.setTypeViewTasks(typeViewTasks);
		}
		System.gc();//Call Garbage Collector
	}

	/**
	 * Rows get the width from getViewWidth and cannot be opened by a long press. The listener
	 * keeps openedPosition and swipeListItemsOpened in step: one callback records the position,
	 * raises the count and locks the drawer, and the other resets the position to -1, lowers the
	 * count and unlocks the drawer only when the count reaches zero.
	 */
	private void configureSwipeListView(final TaskListAdapterNew adapter) {
		swipeListView.setViewWidth(getViewWidth());
		swipeListView.setSwipeOpenOnLongPress(false);
		swipeListView.setSwipeListViewListener(new com.fortysevendeg.swipelistview.a_2() {
			@Override
			public void a(int position) {
				// Example: with row 2 open, a tap on row 5 calls swipeListView.g() and opens no
				// task; a tap on row 2, or any tap with nothing open, runs
				// ActionSelectTaskFromList for that row's task.
				if (openedPosition > -1 && openedPosition != position) {
					swipeListView.g();
				} else {
					new ActionSelectTaskFromList(getActivity(), adapter.getItem(position)).execute();
				}
			}
			@Override
			public void a(int position, boolean selected, ViewGroup view) {
				openedPosition = position;
				swipeListItemsOpened++;
				lockActivityTasksDrawerLayout();
				// The row's back view is shown only while the row is open and is hidden again in
				// the closing callback below.
				view.findViewById(R.id.back).setVisibility(View.VISIBLE);
			}
			@Override
			public void b(int position, boolean selected, ViewGroup view) {
				openedPosition = -1;
				swipeListItemsOpened--;
				if (swipeListItemsOpened == 0) {
					unlockActivityTasksDrawerLayout();
				}
				view.findViewById(R.id.back).setVisibility(View.GONE);
			}
			@Override
			public int c(int position) {
				return super.c(position);
			}
		});
	}

	/**
	 * Row 0 of the drawer list does nothing; any other row closes the drawer and runs the action
	 * of its MenuItem.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position != 0) {
			this.closeDrawer();
			MenuItem menuItem = (MenuItem)parent.getAdapter().getItem(position);
			menuItem.getAction().execute();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_tasks_new, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Titles and icons are reapplied on each prepare, tinted with the theme's primary color
		// and taken from the theme's icon group.
		menu.getItem(MENU_SEARCH_TASK).setTitle(super.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "task.searchTasks")));
		menu.getItem(MENU_SEARCH_TASK).setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_search"));
		// The add item is shown when the system parameters allow creating a location or a task, or
		// when the feature toggle enables task creation by agent; otherwise it is hidden.
		if (systemParameters.canCreateLocation() || systemParameters.canCreateTask() || featureToggle.isEnableTaskCreationAccordingToTheAgent()) {
			menu.getItem(MENU_ADD_TASK_ADD_LOCATION).setTitle(super.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.add")));
			menu.getItem(MENU_ADD_TASK_ADD_LOCATION).setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("add"));
		} else {
			menu.getItem(MENU_ADD_TASK_ADD_LOCATION).setVisible(false);
		}
		menu.getItem(MENU_SYNC).setTitle(super.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.sync")));
		menu.getItem(MENU_SYNC).setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_sync"));
		// The keyboard-type item is visible only while the search input field has focus; the null
		// checks cover a search bar or input field that doesn't exist yet.
		if (this.getSearchBar() != null && this.getSearchBar().getInputField() != null && this.getSearchBar().getInputField().hasFocus()) {
			menu.getItem(MENU_KEYBOARD_TYPE).setTitle(super.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.settingsKeyboard")));
			menu.getItem(MENU_KEYBOARD_TYPE).setVisible(true);
		} else {
			menu.getItem(MENU_KEYBOARD_TYPE).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		swipeListView.g();
		// With the navigation drawer shown, the drawer toggle gets the first chance to consume the
		// click before the menu items are matched.
		if (isShowNavigationDrawer()) {
			if (this.getActionBarDrawerToggle().onOptionsItemSelected(item)) {
				return true;
			}
		}
		// The superclass result is ignored, and every path through this method returns true.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case R.id.menuAddTaskAndAddLocation:
				ActionAddNewLocationOrNewTask actionAddTaskAndLocation = new ActionAddNewLocationOrNewTask(this, systemParameters);
				actionAddTaskAndLocation.execute();
				break;
			case R.id.menuSync:
				ActionManualSync actionManualSync = new ActionManualSync(this, true);
				actionManualSync.executeSafety();
				break;
			case R.id.menuKeyboardSettings:
				this.getSearchBar().showPopupMenuKeyboardType(this);
				break;
		}
		return true;
	}

	@Override
	public BaseAdapter getAdapterForNavigationDrawer() {
		return menuAdapter;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press is handled; repeats and all other keys go to the
		// superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			AgentService agentService = new AgentService(this);
			// In the Stemac environment back is neither handled nor passed on: it returns false.
			if (agentService.isStemacEnvironment()){
				return false;
			} else {
				// The search bar is collapsed before anything else; its result decides the
				// moveTaskToBack argument below.
				boolean returnTrue = this.getSearchBar().getActionBarSearchExpandListener().collapseSearchBar();
				if (isDrawerOpened()) {
					this.closeDrawer();
					return false;
				} else if (new SettingsPropertiesService(this).isNotShowLoginScreen()) {
					ActionExit actionExit = new ActionExit(this);
					actionExit.execute();
					return true;
				} else {
					// With returnTrue false the argument is true, so the task moves back from any
					// activity; with returnTrue true, Android moves it only if this activity is
					// the task's root.
					moveTaskToBack(!returnTrue);
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showExtractionSnackBarAndDisableUserInteraction() {
		// FLAG_NOT_TOUCHABLE keeps the window from getting touch events until
		// enableUserInteraction clears it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		snackbar.setText(getResources().getString(R.string.updatingAppData));
		if (!snackbar.isShown()) {
			snackbar.show();
		}
	}

	public void enableUserInteraction() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		snackbar.dismiss();
	}

	/**
	 * Tasks are reloaded before touches come back, so the user never acts on the list from before
	 * the extraction.
	 */
	public void reloadTasksAfterDataExtraction() {
		loadListOrGridView();
		enableUserInteraction();
	}

	@Override
	public void showMediaStatus(int qtdMediasToSend) {
		// Example: with 3 media waiting, the text reads the sendingMedias string followed by "
		// (3)...".
		snackbar.setText(getResources().getString(R.string.sendingMedias) + " (" + qtdMediasToSend + ")...");
		if (!snackbar.isShown()) {
			snackbar.show();
		}
	}

	@Override
	public void dismissMediaStatus() {
		// The snackbar is shared, so this also removes an extraction message that is showing.
		snackbar.dismiss();
	}

	private void registerToFinishTaskEventBroadcastReceiver() {
		// The null check stops a second onStart from registering a second receiver; unregistering
		// sets the field back to null, so the next onStart registers a fresh one.
		if (taskFinishedEventReceiver == null) {
			taskFinishedEventReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Each task-finished broadcast runs ActionShowTasks with FLOW_FORWARD.
					ActionShowTasks actionShowTasks = new ActionShowTasks(ActivityTasksNew.this, true, ActionShowTasks.FLOW_FORWARD);
					actionShowTasks.execute();
				}
			};
			LocalBroadcastManager.getInstance(this).registerReceiver(taskFinishedEventReceiver,
				new IntentFilter("com.cyvavik.umovandroid.model.Task.TaskFinishedBroadcastNotificationAction"));
		}
	}

	private void unregisterToFinishTaskEventBroadcastReceiver() {
		if (taskFinishedEventReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(taskFinishedEventReceiver);
			taskFinishedEventReceiver = null;
		}
	}

	@Override
	public AdapterView.OnItemClickListener getListItemClickListener() {
		return this;
	}


}
