/*
 * Shows the task list as a swipeable pager. There is one page for each activity type that has
 * tasks; otherwise there is a single untabbed page, and the tab strip follows the pager.
 * onCreateBusiness binds the views, side menu and search, then builds the pages. After that it
 * starts sync checks, permission checks and any pending dialogs or actions passed in the launch
 * intent. A side-menu choice is stored and runs only after the drawer finishes closing. One
 * indefinite Snackbar is shared by data-extraction and media-upload status. Extraction also blocks
 * touches until enableUserInteraction runs, and the last task tab index is kept in AppRuntime so a
 * reload reopens that page.
 */
package com.cyvavik.umovandroid.view.materialdesign;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionCheckActivityTaskWorkingJourneyInconsistency;
import com.cyvavik.umovandroid.action.ActionExecuteMandatoryAsFirstExecutionSideMenuActivityTask;
import com.cyvavik.umovandroid.action.ActionExit;
import com.cyvavik.umovandroid.action.ActionManualSync;
import com.cyvavik.umovandroid.action.ActionShowNotificationDialog;
import com.cyvavik.umovandroid.action.ActionVerifyIfThereAreDataToExtract;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.adapter.MenuAdapter;
import com.cyvavik.umovandroid.adapter.materialdesign.TaskFragmentStatePagerAdapter;
import com.cyvavik.umovandroid.component.ItemsAndTasksSearchManagerMD;
import com.cyvavik.umovandroid.fragment.materialdesign.FragmentInterface;
import com.cyvavik.umovandroid.fragment.materialdesign.TaskFragmentMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.larepublica.TasksExhibitionType;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.ExecutePrintLabelStructuralFunctionService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MenuItemService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.TaskGPSExecutionService;
import com.cyvavik.umovandroid.sync.AutomaticSync;
import com.cyvavik.umovandroid.sync.MediaCallbackToShowStatusOnTasksScreen;
import com.cyvavik.umovandroid.sync.MediaSyncController;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

/**
 * Acts as the click listener for the drawer list (see getListItemClickListener). It receives
 * media-upload progress from MediaSyncController only while registered between onStart and onStop.
 */
public class ActivityTasksMD extends TTActionBarActivity implements AdapterView.OnItemClickListener, MediaCallbackToShowStatusOnTasksScreen {
	
	/**
	 * Public codes for other classes; inside this class the expand and collapse items are matched
	 * by resource id instead.
	 */
	public static final int MENU_EXPAND_ALL_TASKS = 2;
	public static final int MENU_COLLAPSE_ALL_TASKS = 3;
	
	// Search
	private static final int MENU_SEARCH_TASK = 0;
	/**
	 * Used as a position in the inflated menu by onPrepareOptionsMenu, so it must match where the
	 * sync item sits in menu_activity_tasks_md.
	 */
	private static final int MENU_SYNC = 1;
	public static final String EXTRA_SHOW_ACTIVITIES_TASKS_FOR_SELECTED_TASK = "showActivitiesTasksForSelectedTask";
	public static final String EXTRA_SHOW_PUSH_NOTIFICATION_MESSAGE_AFTER_SHOW_TASKS = "showPushNotificationMessageAfterShowTasks";
	public static final String EXTRA_PUSH_NOTIFICATION_MESSAGE = "pushNotificationMessage";
	/**
	 * Only the presence of this extra decides whether the mandatory side-menu task runs; its long
	 * value is then passed to the action.
	 */
	public static final String EXTRA_MANDATORY_AS_FIRST_EXECUTION_SIDE_MENU_ACTIVITY_TASK_ID = "mandatoryAsFirstExecutionSideMenuActivityTaskId";
	private AppRuntime appRuntime;
	private MenuAdapter menuAdapter;
	/**
	 * Action chosen in the drawer but not yet run; set by onItemClick and consumed by
	 * onDrawerClosed.
	 */
	private LinkedAction menuAction;
	private ImageView logo;
	private ViewPager viewPager;
	private TabLayout activitiesTypeTabLayout;
	private AppBarLayout appBarLayout;
	private TextView activityTypeDescription;
	private ActivityTypeService activityTypeService;
	/**
	 * Starts from the launch intent and is cleared on any page change or data-extraction reload,
	 * so the mode reaches only the first page shown.
	 */
	private boolean showActivitiesTasksForSelectedTask;
	private FeatureToggle featureToggle;
	private ExecutePrintLabelStructuralFunctionService executePrintLabelStructuralFunctionService;
	/**
	 * Created once in createSnackBar and reused, so whichever status text was set last is what the
	 * user sees.
	 */
	private Snackbar snackbar;
	
	public ActivityTasksMD() {
		super(true);
	}

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		// The views found here are read by loadTasks further down, so these lookups have to come
		// first.
		setContentView(R.layout.activity_tasks_md);
		activityTypeService = new ActivityTypeService(this);
		executePrintLabelStructuralFunctionService = new ExecutePrintLabelStructuralFunctionService(this);

		logo = (ImageView) findViewById(R.id.logo);
		activityTypeDescription = (TextView) findViewById(R.id.activityTypeDescription);
		activitiesTypeTabLayout = (TabLayout) findViewById(R.id.tasksGroupingTabs);
		appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
		showActivitiesTasksForSelectedTask = getIntent().getBooleanExtra(EXTRA_SHOW_ACTIVITIES_TASKS_FOR_SELECTED_TASK, false);
		// Cached copy read by onPrepareOptionsMenu; loadHeaderLogo and
		// showActivityTypeGroupingWithoutTabs ask the service again instead.
		featureToggle = new FeatureToggleService().getFeatureToggle();
		
		appRuntime = new AppRuntime(this);
		
		MenuItemService menuItemService = new MenuItemService(this);
		menuAdapter = new MenuAdapter(this, menuItemService.getMenuItems());
		super.setDrawerListener(new DrawerLayout.DrawerListener() {
			// Refreshes the menu rows on every slide step so they are up to date while the drawer
			// opens.
			@Override public void onDrawerSlide(View view, float v) {
				menuAdapter.notifyDataSetChanged();
			}
			@Override public void onDrawerOpened(View view) {}
			@Override public void onDrawerClosed(View view) {
				// Runs the action chosen in the side menu once the drawer is closed
				if (menuAction != null) {
					menuAction.execute();
				}
				// Cleared even when null, so closing the drawer again without a new choice does
				// not repeat the last action.
				menuAction = null;
			}
			@Override public void onDrawerStateChanged(int i) {}
		});
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// The base listener moves the tab strip along with swipes; the two scroll overrides only
		// delegate to it.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(activitiesTypeTabLayout){

			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				super.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				setCurrentTabIndex(position);
				
				// Cleared before being pushed to the newly current fragment, so the page just
				// reached gets false.
				showActivitiesTasksForSelectedTask = false;
				setShowActivitiesTasksForSelectedTaskForCurrentFragment();
			}
		});
		
		initializeConfiguratorSearch();
		
		loadHeaderLogo();

		loadTasks();
		
		createSnackBar();
		
		// Runs after loadTasks, so the pages exist before any sync result arrives.
		AutomaticSync.getInstance().verifySyncNow(this);
		
		showMandatoryAsFirstExecutionSideMenuActivityTaskMessage();
		
		super.verifyAndroidPermissions();
		
		executePrintLabelStructuralFunctionService.callUmovPrinterLabelIfNecessary();
		
		showPushNotificationMessage();
		
		new ActionCheckActivityTaskWorkingJourneyInconsistency(this).execute();
	}

	private void showPushNotificationMessage() {
		// False when the extra is missing, so no dialog is shown.
		boolean showPushNotificationMessage = getIntent().getBooleanExtra(EXTRA_SHOW_PUSH_NOTIFICATION_MESSAGE_AFTER_SHOW_TASKS, false);
		
		if (showPushNotificationMessage) {
			String pushNotificationMessage = getIntent().getStringExtra(EXTRA_PUSH_NOTIFICATION_MESSAGE);
			
			// Runs on the current thread, unlike the other actions here, which go through execute.
			new ActionShowNotificationDialog(this, pushNotificationMessage).executeOnCurrentThread();
 		} 
	}

	private void showMandatoryAsFirstExecutionSideMenuActivityTaskMessage() {
		boolean hasImmediateActivityTaskExecutionExtra = getIntent().hasExtra(EXTRA_MANDATORY_AS_FIRST_EXECUTION_SIDE_MENU_ACTIVITY_TASK_ID);
		
		if (hasImmediateActivityTaskExecutionExtra) {
			long activityTaskId = getIntent().getLongExtra(EXTRA_MANDATORY_AS_FIRST_EXECUTION_SIDE_MENU_ACTIVITY_TASK_ID, 0);
			
			new ActionExecuteMandatoryAsFirstExecutionSideMenuActivityTask(this, activityTaskId).execute(); 
		}
	}

	private void setCurrentTabIndex(int position) {
		FragmentInterface fragment = getCurrentFragment(position);
		
		// Fragment type 0 is the task page (other methods cast it to TaskFragmentMD). Other page
		// types are not saved, so selectTab goes back to the last task page.
		if (fragment.getFragmentType() == 0) {
			appRuntime.setSelectedTabIndexTasksScreen(position);
		}
	}

	private void createSnackBar() {
		// Empty text and LENGTH_INDEFINITE: the bar stays until dismissed, and the status methods
		// below fill in the text.
		snackbar = Snackbar.make(findViewById(android.R.id.content), "", Snackbar.LENGTH_INDEFINITE);
		TextView tv = (android.widget.TextView) snackbar.getView().findViewById(R.id.snackbar_text);
		
		// setTextAlignment needs API 17; older devices center the text with gravity instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
	    } else {
	    	tv.setGravity(Gravity.CENTER_HORIZONTAL);
	    }
	}
	
	/**
	 * Called on create and after data extraction. Pages are rebuilt from scratch, icons need the
	 * new tabs, and selecting a tab needs the tabs to exist. The selected-task flag is applied
	 * last, to whatever page is then current.
	 */
	public void loadTasks() {
		groupingTasks();
		setActivityTypeIcons();
		
		selectTab();
		setShowActivitiesTasksForSelectedTaskForCurrentFragment();
	}

	private void initializeConfiguratorSearch() {
		itemsAndTasksSearchManagerMD = new ItemsAndTasksSearchManagerMD(this, findViewById(R.id.searchLayoutMaterialDesign), 0, null);
		itemsAndTasksSearchManagerMD.doConfiguration();
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_tasks_md, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Search
		CharSequence searchMsgTask = customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "task.searchTasks"));
		// Assumes the search item is the first item of the inflated menu.
		menu.getItem(0).setTitle(searchMsgTask);
		menu.getItem(0).setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_search"));
		
		// Rechecked every time the menu is prepared, so a changed system parameter shows up
		// without recreating the screen.
		if (systemParametersService.getSystemParameters().isDisableSearchTasks()) {
		    menu.getItem(0).setVisible(false);
		} else {
		    menu.getItem(0).setVisible(true);
		}
		
		// Hide Sync 
		if (featureToggle.isHideSyncMenu()) {
			menu.getItem(MENU_SYNC).setVisible(false);
		} else {
			CharSequence msgSync = customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.sync"));
			menu.getItem(MENU_SYNC).setTitle(msgSync);
			menu.getItem(MENU_SYNC).setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_sync"));
			menu.getItem(MENU_SYNC).setVisible(true);
		}
		
		return true;
	}
	
	private void expandAppBar() {
		appBarLayout.setExpanded(true, true);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle handles the home button first; only other items reach the switch.
		if (isShowNavigationDrawer() && getActionBarDrawerToggle().onOptionsItemSelected(item)) {
			return true;

		} else {
			super.onOptionsItemSelected(item);
			switch (item.getItemId()) {
			case R.id.menuCollapseAllTasks:
				// Returning false for expand and collapse lets the framework offer these items to
				// the fragments' own option handlers.
				return false;
				
			case R.id.menuExpandAllTasks:
				return false;
				
			case R.id.menuSync:
				
				closeMaterialDesignSearchLayout();
				// In show-tasks mode 1, the current task page's search is cleared before the
				// manual sync starts.
				if (TaskExecutionManager.getModeShowTasks() == 1) {
					FragmentInterface fragment = getCurrentFragment(viewPager.getCurrentItem());
					if (fragment.getFragmentType() == 0) {
						((TaskFragmentMD) fragment).clearTasksSearch();
					}
				}
				
				new ActionManualSync(this, true).execute(true);
				break;
			case R.id.menuSearchTask:
				
				expandAppBar();
				
				// The same menu item toggles the search layout open and closed; the app bar is
				// expanded first so the layout is visible.
				if (materialDesignSearchLayoutOpenned) {
					super.closeMaterialDesignSearchLayout();
				} else {
					super.openMaterialDesignSearchLayout();
				}
				break;
			}
			return true;
		}
	}

	@Override
	public BaseAdapter getAdapterForNavigationDrawer() {
		return menuAdapter;
	}

	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 of the drawer starts no action. Other rows close the drawer and leave their action
		// for onDrawerClosed.
		if (position != 0) {
			closeDrawer();
			menuAction = ((com.cyvavik.umovandroid.model.MenuItem) parent.getAdapter().getItem(position)).getAction();
		}
	}
	
	private void loadHeaderLogo() {
		// The logo is hidden only when the La Republica interface is on and the logo toggle is
		// off; otherwise the LOGO_2 image is loaded.
		if (this.featureToggleService.getFeatureToggle().isEnableLaRepublicaInterface()  
				&& !this.featureToggleService.getFeatureToggle().isEnableLogoOnActivityTasks()) {
			logo.setVisibility(View.GONE);
		} else {
			logo.setImageBitmap(this.getMultimediaLinksService().getLogo("LOGO_2"));
		}
	}

	/**
	 * True only when the La Republica interface is enabled and the task exhibition type is LIST.
	 */
	private boolean showActivityTypeGroupingWithoutTabs() {
		return this.featureToggleService.getFeatureToggle().isEnableLaRepublicaInterface() &&
				this.systemParametersService.getSystemParameters().getTaskExhibitionType() == TasksExhibitionType.LIST;
	}
	
	/**
	 * Builds the pager adapter. For activity types [A with tasks, B without, C with], it makes two
	 * pages whose tab indexes are 0 and 2. The tab index is the position in the full type list,
	 * not the page number.
	 */
	private void groupingTasks() {
		boolean hasTaskFragment = false;
		
		TaskFragmentStatePagerAdapter adapter = new TaskFragmentStatePagerAdapter(getSupportFragmentManager());
		
		if (systemParametersService.getSystemParameters().isShowActivityType()) {
			
			if (showActivityTypeGroupingWithoutTabs()) {
				showTasksWithoutTabs(adapter);
			} else {
				
				activityTypeDescription.setVisibility(View.VISIBLE);
				
				List<ActivityType> activityTypes = activityTypeService.getActivitiesTypes();
				
				if (activityTypes.isEmpty()) {
					showTasksWithoutTabs(adapter);
				} else {
					for (int i = 0; i < activityTypes.size(); i++) {
						ActivityType activityType = activityTypes.get(i);
						if (activityType.isHasTasks()) {
							TaskFragmentMD taskFragment = new TaskFragmentMD();
							taskFragment.setActivityTasks(this);
							taskFragment.setTabIndex(i);
							taskFragment.setTabDescription(activityType.getDescription());
							taskFragment.setActivityType(activityType);
							
							adapter.addFragment(taskFragment);
							hasTaskFragment = true;
						}
					}
					
					// No type had tasks, so a single untabbed page is used instead.
					if (hasTaskFragment == false) {
						showTasksWithoutTabs(adapter);
					}
				}
			}
		} else {
			showTasksWithoutTabs(adapter);
		}
		
		viewPager.setAdapter(adapter);
		activitiesTypeTabLayout.setupWithViewPager(viewPager);
		
		// With only one page, the tab strip is hidden.
		if (viewPager.getAdapter().getCount() == 1) {
			activitiesTypeTabLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The single page gets no activity type and tab index 0, and the type description is hidden.
	 */
	private void showTasksWithoutTabs(TaskFragmentStatePagerAdapter adapter) {
		activityTypeDescription.setVisibility(View.GONE);

		TaskFragmentMD taskFragment = new TaskFragmentMD();
		taskFragment.setActivityTasks(this);
		taskFragment.setTabIndex(0);
		adapter.addFragment(taskFragment);
	}

	private void setActivityTypeIcons() {
		activityTypeService.setActivityTypeIconsOnGroupingTasksTab(systemParametersService.getSystemParameters(), this.activitiesTypeTabLayout);
	}
	
	public void setActivityTypeDescription(String description) {
		this.activityTypeDescription.setText(description);
		this.customThemeParser.applyTextColorByButtonsGroup(activityTypeDescription, false);
	}
	
	private void selectTab() {
		// If the saved index has no tab (for example, index 3 with only two tabs), getTabAt
		// returns null and the index is reset to 0.
		TabLayout.Tab tab = activitiesTypeTabLayout.getTabAt(appRuntime.getSelectedTabIndexTasksScreen());
		
		if (tab == null) {
			appRuntime.setSelectedTabIndexTasksScreen(0);
			tab = activitiesTypeTabLayout.getTabAt(appRuntime.getSelectedTabIndexTasksScreen());
		}
		
		tab.select();
	}
	
	/**
	 * Only task pages (type 0) receive the selected-task flag.
	 */
	private void setShowActivitiesTasksForSelectedTaskForCurrentFragment() {
		FragmentInterface fragment = getCurrentFragment(viewPager.getCurrentItem());
		
		if (fragment.getFragmentType() == 0) {
			TaskFragmentMD taskFragment = (TaskFragmentMD) fragment;
			
			taskFragment.setShowActivitiesTasksForSelectedTask(showActivitiesTasksForSelectedTask);
		}
		
	}
	
	/**
	 * Lets a task page bind the shared search manager to itself.
	 */
	public void setTaskFragmentForItemsAndTasksSearchManagerMD(TaskFragmentMD taskFragment) {
		itemsAndTasksSearchManagerMD.setTaskFragment(taskFragment);
	}

	private FragmentInterface getCurrentFragment(int position) {
		// Needs the adapter set by groupingTasks; the result is cast to FragmentInterface.
		return (FragmentInterface) ((TaskFragmentStatePagerAdapter) viewPager.getAdapter()).getItem(position);
	}

	/**
	 * The View parameter fits an XML onClick handler; onKeyDown passes null.
	 */
	public void clearTasksSearch(View view) {
		FragmentInterface fragment = getCurrentFragment(viewPager.getCurrentItem());
		if (fragment.getFragmentType() == 0) {
			TaskFragmentMD taskFragment = (TaskFragmentMD) fragment;
			taskFragment.clearTasksSearch();
		}
	}

	/**
	 * The query is emptied before closing, so the next open starts blank.
	 */
	public void closeAndClearMaterialDesignSearchLayout() {
		itemsAndTasksSearchManagerMD.setValue("");
		super.closeMaterialDesignSearchLayout();
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here; key repeats fall through to super. The checks
		// run in order: environment, drawer, search layout, mode-1 search, then exit or move to
		// background.
		if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {
			AgentService agentService = new AgentService(this);
			// These early branches return without calling super, so default back handling is
			// skipped and the screen stays.
			if (agentService.isStemacEnvironment()) {
				return false;
			}
			if (isDrawerOpened()) {
				closeDrawer();
				return false;
			}
			if (materialDesignSearchLayoutOpenned) {
				super.closeMaterialDesignSearchLayout();
				return false;
			}
			if (TaskExecutionManager.getModeShowTasks() == 1) {
				clearTasksSearch(null);
				return false;
			}

			SettingsPropertiesService service = new SettingsPropertiesService(this);

			// When the login screen is not shown, back runs ActionExit. Otherwise the task is
			// moved to the background and the activity stays alive.
			if (service.isNotShowLoginScreen()) {
				new ActionExit(this).execute();
				return true;
			}

			moveTaskToBack(true);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the removal in onStop, so progress reaches this screen only while it is
		// started.
		MediaSyncController.getInstance(this).setMediaCallbackToShowStatusOnTasksScreen(this);
	}

	@Override
	protected void onStop() {
		// The controller stops reporting to this screen while it is not visible; onStart registers it again.
		MediaSyncController.getInstance(this).removeMediaCallbackToShowStatusOnTasksScreen(this);
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// On every resume with background sync enabled, checks whether there is data to extract.
		if (systemParametersService.getSystemParameters().isSendAndReceiveDataInBackground()) {
			ActionVerifyIfThereAreDataToExtract action = new ActionVerifyIfThereAreDataToExtract(this);
			action.execute(true);
		}
		
		TaskGPSExecutionService gpsService = new TaskGPSExecutionService(this);
		// The GPS alert check runs on every resume with the launch intent.
		gpsService.checkMissingAlertsForTasksInsideExecutionRadius(getIntent());
	}
	
	public void showExtractionSnackBarAndDisableUserInteraction() {
		// FLAG_NOT_TOUCHABLE blocks all touches on the window until enableUserInteraction clears
		// it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		
		snackbar.setText(getResources().getString(R.string.updatingAppData));
		
		// Shown only if hidden, so a visible bar just gets its new text.
		if (!snackbar.isShown()) {
			snackbar.show();
		}
	}
	
	public void enableUserInteraction() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		
		snackbar.dismiss();
	}
	
	/**
	 * The flag is cleared so the rebuilt pages do not reapply the launch mode, and touches are
	 * restored only after the pages are rebuilt.
	 */
	public void reloadTasksAfterDataExtraction() {
		showActivitiesTasksForSelectedTask = false;
		loadTasks();
		
		enableUserInteraction();
	}

	@Override
	public void showMediaStatus(int remainingItemsNumber) {
		// With 5 items left, the text is the sendingMedias string followed by " (5)".
		snackbar.setText(getResources().getString(R.string.sendingMedias) + " (" + remainingItemsNumber + ")");
		
		if (!snackbar.isShown()) {
			snackbar.show();
		}
	}

	@Override
	public void dismissMediaStatus() {
		// Because the bar is shared, this also hides an extraction message if one is showing.
		snackbar.dismiss();
	}

	@Override
	public Runnable getComponentRunnableToExecuteAfterAllowAndroidPermission(int requestCode) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				itemsAndTasksSearchManagerMD.executeAdditionalSearch();
			}
		};
		
		return runnable;
	}

	@Override
	public AdapterView.OnItemClickListener getListItemClickListener() {
		return this;
	}
}
