/*
 * Builds the ordered list of entries for the app's side menu, each pairing an icon, a description
 * and an action object to run when chosen. The constructor loads system parameters, settings
 * properties and feature toggles once, and every add method reads those to decide whether its
 * entry appears. getMenuItems appends the side-menu activity tasks first, then the activity-type
 * section, then the fixed entries, so the list order is the display order. Dividers and section
 * headers are plain MenuItem objects marked by a flag, carrying no action.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionActivityMenuMessages;
import com.cyvavik.umovandroid.action.ActionActivityMenuQueries;
import com.cyvavik.umovandroid.action.ActionActivityTasksAddNewTask;
import com.cyvavik.umovandroid.action.ActionButtonTasksOrActivityType;
import com.cyvavik.umovandroid.action.ActionCreationNewLocationByActivityTemplateOrNormalFlow;
import com.cyvavik.umovandroid.action.ActionExecuteSideMenuActivityTask;
import com.cyvavik.umovandroid.action.ActionGoToTour;
import com.cyvavik.umovandroid.action.ActionLoadDashboards;
import com.cyvavik.umovandroid.action.ActionLogoff;
import com.cyvavik.umovandroid.action.ActionManualSync;
import com.cyvavik.umovandroid.action.ActionShowAplicationStatus;
import com.cyvavik.umovandroid.action.ActionShowCompletedHistoricals;
import com.cyvavik.umovandroid.action.ActionShowManagementPanel;
import com.cyvavik.umovandroid.action.ActionShowSettings;
import com.cyvavik.umovandroid.action.ActionShowTasks;
import com.cyvavik.umovandroid.action.ActionShowWebRouter;
import com.cyvavik.umovandroid.action.ActionStemac;
import com.cyvavik.umovandroid.action.ActionSyncGuide;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.model.MenuItem;
import com.cyvavik.umovandroid.model.SettingsProperties;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;

import java.util.ArrayList;
import java.util.List;

public class MenuItemService {
	
	/**
	 * Context used for localized labels, string resources and as the host passed to every action
	 * object.
	 */
	private Activity activity;
	/**
	 * Kept as a field, not just used to load systemParameters, because addMenuWebRouter asks the
	 * service itself through mustShowWebRouter.
	 */
	private SystemParametersService systemParametersService;
	/**
	 * Fetched once in the constructor; the add methods reuse this object and never fetch it again
	 * while building the list.
	 */
	private SystemParameters systemParameters;
	private ActivityTypeService activityTypeService;
	private AgentService agentService;
	private ActivityTaskService activityTaskService;
	private SettingsProperties settingsProperties;
	/**
	 * Loaded once in the constructor and read by most add methods and by the divider conditions in
	 * addStaticMenus.
	 */
	private FeatureToggle featureToggle;
	private LoginService loginService;
	
	public MenuItemService(Activity activity) {
		this.activity = activity;
		systemParametersService = new SystemParametersService(activity);
		this.systemParameters = systemParametersService.getSystemParameters();
		activityTypeService = new ActivityTypeService(activity);
		agentService = new AgentService(activity);
		activityTaskService = new ActivityTaskService(activity);
		SettingsPropertiesService settingsPropertiesService = new SettingsPropertiesService(activity);
		this.settingsProperties = settingsPropertiesService.getSettingsProperties();
		// Built without the activity, unlike the other services created here.
		featureToggle = new FeatureToggleService().getFeatureToggle();
		loginService = new LoginService(activity);
	}
	
	/**
	 * Each call builds a new list with new MenuItem and action instances; the three sections are
	 * appended in the order they appear on screen.
	 */
	public List<MenuItem> getMenuItems() {
		List<MenuItem> items = new ArrayList<MenuItem>();
		addSideMenuActivityTasks(items);
		addActivityTypeMenuItems(items);
		addStaticMenus(items);
		return items;
	}

	/**
	 * Adds nothing unless activity types are enabled in the system parameters and the old UI
	 * toggle is on, and also nothing when the type list is empty, so no lone header is left
	 * behind.
	 */
	private void addActivityTypeMenuItems(List<MenuItem> items) {
		if (systemParameters.isShowActivityType() && featureToggle.isOldUIVersion()){
			List<ActivityType> activitiesTypes = activityTypeService.getActivitiesTypes();
			if (activitiesTypes.size() > 0) {
				MenuItem menuItem = new MenuItem();
				menuItem.setDescription(LanguageService.getValue(activity, "general.activitiesType"));
				// Header item carries a localized title but no icon or action.
				menuItem.setMenuHeader(true);
				items.add(menuItem);
				for(ActivityType activityType : activitiesTypes){
					MenuItem menuItem2 = new MenuItem();
					menuItem2.setIcon(BitmapStaticIcons.tasksMenuIcon);
					menuItem2.setDescription(activityType.getDescription());
					// Each type gets its own action bound to that type, and the type is also
					// stored on the item itself.
					menuItem2.setAction(new ActionButtonTasksOrActivityType(activity, activityType));
					menuItem2.setActivityType(activityType);
					items.add(menuItem2);
				}
				// A second header with no description closes the section, so a section with two
				// types adds four items: header, two types, closing header.
				MenuItem menuItem3 = new MenuItem();
				menuItem3.setMenuHeader(true);
				items.add(menuItem3);
			}
		}
	}

	private void addMenuDashboards(List<MenuItem> items) {
		if (systemParameters.isShowDashboards()){
			MenuItem menu = new MenuItem();
			// Dashboards, queries and the management panel all share the queries icon.
			menu.setIcon(BitmapStaticIcons.queriesMenuIcon);
			menu.setDescription(LanguageService.getValue(activity, "menu.dashboards"));
			menu.setAction(new ActionLoadDashboards(activity));
			items.add(menu);
		}
	}

	private void addMenuQueries(List<MenuItem> items) {
		if (systemParameters.isShowQueriesButton()){
			MenuItem menu = new MenuItem();
			menu.setIcon(BitmapStaticIcons.queriesMenuIcon);
			menu.setDescription(LanguageService.getValue(activity, "menu.queries"));
			menu.setAction(new ActionActivityMenuQueries(activity));
			items.add(menu);
		}
	}
	
	private void addMenuManagementPanel(List<MenuItem> items) {
		if (featureToggle.isEnableManagementPanel()){
			MenuItem menu = new MenuItem();
			menu.setIcon(BitmapStaticIcons.queriesMenuIcon);
			// Label comes from an Android string resource rather than LanguageService, unlike most
			// entries here.
			menu.setDescription(activity.getString(R.string.managementPanel));
			menu.setAction(new ActionShowManagementPanel(activity));
			items.add(menu);
		}
	}
	
	private void addMenuWebRouter(List<MenuItem> items) {
		// Visibility is decided by the service, not by a flag read directly from systemParameters.
		if (systemParametersService.mustShowWebRouter()){
			MenuItem menu = new MenuItem();
			menu.setIcon(BitmapStaticIcons.routesMenuIcon);
			menu.setDescription(LanguageService.getValue(activity, "general.router"));
			menu.setAction(new ActionShowWebRouter(activity));
			items.add(menu);
		}
	}
	
	private void addMenuRoutes(List<MenuItem> items) {
		if (systemParameters.mustShowRoutesButton()){
			MenuItem menu = new MenuItem();
			menu.setIcon(BitmapStaticIcons.routesMenuIcon);
			menu.setDescription(LanguageService.getValue(activity, "menu.guide"));
			// Routes and web router share the routes icon; the routes entry opens the guide sync
			// action.
			menu.setAction(new ActionSyncGuide(activity, true));
			items.add(menu);
		}
	}
	
	private void addMenuPendingHistoricalsToSend(List<MenuItem> items) {
		// The records count is queried only when this parameter is on, and the entry is added only
		// when at least one record is waiting, so zero records means no entry.
		if (systemParameters.isShowPendingHistoricalsToDelete()){
			ActivityHistoricalReadyToBeSentService service = new ActivityHistoricalReadyToBeSentService(activity);
			int count = service.getRecordsCount();
			if (count > 0) {
				MenuItem menu = new MenuItem();
				menu.setIcon(BitmapStaticIcons.tasksMenuIcon);
				menu.setDescription(LanguageService.getValue(activity, "menu.pendingHistoricalsToSend"));
				menu.setAction(new ActionShowCompletedHistoricals(activity));
				items.add(menu);
			}
		}
	}
	
	private void addMenuSyncForOldUIVersion(List<MenuItem> items) {
		if (featureToggle.isOldUIVersion()){
			MenuItem menu = new MenuItem();
			menu.setIcon(BitmapStaticIcons.syncMenuIcon);
			menu.setDescription(LanguageService.getValue(activity, "general.synchronize"));
			menu.setAction(new ActionManualSync(activity, false));
			// Marks the entry so the menu shows the count of historicals still pending sync next
			// to it.
			menu.setShowCountHistoricalsPendingSync(true);
			items.add(menu);
		}
	}

	private void addMenuMessages(List<MenuItem> items) {
		if (featureToggle.isEnableMessaging()){
			MenuItem menu = new MenuItem();
			menu.setIcon(BitmapStaticIcons.messagesMenuIcon);
			menu.setDescription(LanguageService.getValue(activity, "general.messages"));
			menu.setAction(new ActionActivityMenuMessages(activity));
			// Marks the entry so the menu shows the count of pending messages beside it.
			menu.setShowCountMessagesPending(true);
			items.add(menu);
		}
	}

	private void addMenuSettings(List<MenuItem> items) {
		if (!featureToggle.isHideSettingsMenu()){
			MenuItem menu = new MenuItem();
			menu.setIcon(BitmapStaticIcons.settingsMenuIcon);
			menu.setDescription(activity.getResources().getString(R.string.settings));
			menu.setAction(new ActionShowSettings(activity));
			items.add(menu);
		}
	}

	private void addMenuTour(List<MenuItem> items) {
		// Requires the tour to be enabled and the help option not disabled; with the tour on and
		// the disable flag also on, no help entry is added.
		if (settingsProperties.isTourEnabled() && !settingsProperties.isDisableHelpOptionWhenTourEnabled()){
			MenuItem menu = new MenuItem();
			menu.setIcon(BitmapStaticIcons.helpMenuIcon);
			menu.setDescription(activity.getResources().getString(R.string.help));
			// A login object is created with both arguments null and handed to the tour action.
			Login login = loginService.createLogin(null, null);
			menu.setAction(new ActionGoToTour(activity, true, login));
			items.add(menu);
		}
	}

	private void addMenuAppStatus(List<MenuItem> items) {
		if (!featureToggle.isHideAppStatusMenu()){
			MenuItem menu = new MenuItem();
			menu.setIcon(BitmapStaticIcons.applicationStatusMenuIcon);
			menu.setDescription(activity.getResources().getString(R.string.applicationStatus));
			menu.setAction(new ActionShowAplicationStatus(activity));
			items.add(menu);
		}
	}

	private void addMenuLogoff(List<MenuItem> items) {
		// The logoff entry stays here only while the toggle has not moved it to the settings menu,
		// and only when the login screen is available.
		if (!featureToggle.isShowLogoffButtonInSettingsMenu() && loginService.isLoginScreenAvailable()) {
			MenuItem menu = new MenuItem();
			menu.setIcon(BitmapStaticIcons.logoffMenuIcon);
			menu.setDescription(LanguageService.getValue(activity, "general.exit"));
			menu.setAction(new ActionLogoff(activity, true));
			items.add(menu);
		}
	}

	private void addMenuNewLocation(List<MenuItem> items) {
		if (systemParameters.canCreateLocation()){
			MenuItem menu = new MenuItem();
			menu.setIcon(BitmapStaticIcons.newLocationMenuIcon);
			menu.setDescription(LanguageService.getValue(activity, "listTasks.action.createNewLocal"));
			menu.setAction(new ActionCreationNewLocationByActivityTemplateOrNormalFlow(activity, true));
			items.add(menu);
		}
	}

	private void addMenuNewTask(List<MenuItem> items) {
		// Either the system parameter or the agent-based creation toggle is enough to show this
		// entry.
		if (systemParameters.canCreateTask() || featureToggle.isEnableTaskCreationAccordingToTheAgent()){
			MenuItem menu = new MenuItem();
			menu.setIcon(BitmapStaticIcons.newTaskMenuIcon);
			menu.setDescription(LanguageService.getValue(activity, "listTasks.action.includeTask"));
			menu.setAction(new ActionActivityTasksAddNewTask(activity));
			items.add(menu);
		}
	}
	
	/**
	 * Divider items carry only the divider flag, with no icon, description or action.
	 */
	private void addDivider(List<MenuItem> items) {
		MenuItem menuItem = new MenuItem();
		menuItem.setDivider(true);
		items.add(menuItem);
	}
	
	private void addSideMenuActivityTasks(List<MenuItem> items) {
		List<ActivityTask> activitiesTasks = activityTaskService.retrieveSideMenuActivitiesTasks();
		// The divider after the tasks is added only when at least one task was listed, so an empty
		// result leaves the menu starting with the activity types or fixed entries.
		if (activitiesTasks.size() > 0) {
			for (ActivityTask activityTask : activitiesTasks) {
				MenuItem menuActivityTask = new MenuItem();
				menuActivityTask.setIcon(BitmapStaticIcons.tasksMenuIcon);
				menuActivityTask.setDescription(activityTask.getDescription());
				// Each action is bound to its own task, and the task is also stored on the item.
				menuActivityTask.setAction(new ActionExecuteSideMenuActivityTask(activity, activityTask));
				menuActivityTask.setActivityTask(activityTask);
				items.add(menuActivityTask);
			}
			addDivider(items);
		}
	}
	
	private void addMenuTasksForOldUIVersion(List<MenuItem> items) {
		if (featureToggle.isOldUIVersion()){
			MenuItem menu = new MenuItem();
			menu.setIcon(BitmapStaticIcons.tasksMenuIcon);
			menu.setDescription(LanguageService.getValue(activity, "menu.tasks"));
			menu.setAction(new ActionShowTasks(activity, true));
			items.add(menu);
		}
	}
	
	private void addMenuAppsForStemacEnvironment(List<MenuItem> items) {
		if (agentService.isStemacEnvironment()){
			MenuItem menu = new MenuItem();
			menu.setIcon(BitmapStaticIcons.tasksMenuIcon);
			// Label is a fixed literal rather than a LanguageService lookup, and the action
			// receives the number 2 as given.
			menu.setDescription("Aplicativos");
			menu.setAction(new ActionStemac(activity, 2));
			items.add(menu);
		}
	}
	
	private void addStaticMenus(List<MenuItem> items){
		addMenuTasksForOldUIVersion(items);
		addMenuAppsForStemacEnvironment(items);
		addMenuMessages(items);
		addMenuWebRouter(items);
		addMenuRoutes(items);
		addMenuQueries(items);
		addMenuManagementPanel(items);
		addMenuDashboards(items);
		addMenuNewLocation(items);
		addMenuNewTask(items);
		addMenuPendingHistoricalsToSend(items);
		addMenuSyncForOldUIVersion(items);
		// Divider before the help, settings and status block depends only on settings or app
		// status being shown; with both hidden no divider is added here even when the help entry
		// follows.
		if (!featureToggle.isHideSettingsMenu() || !featureToggle.isHideAppStatusMenu()){
			addDivider(items);
		}
		addMenuTour(items);
		addMenuSettings(items);
		addMenuAppStatus(items);
		// Added unconditionally, separating the settings block from the logoff entry.
		addDivider(items);
		addMenuLogoff(items);
		// Checks only the toggle, not login screen availability, so this divider is added even
		// when addMenuLogoff added nothing because the login screen is unavailable.
		if (!featureToggle.isShowLogoffButtonInSettingsMenu()){
			addDivider(items);
		}
	}
	

}
