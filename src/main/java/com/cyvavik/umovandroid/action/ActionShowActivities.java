/*
 * Decides where navigation goes for a selected task: to the task list, straight into one
 * activity's tasks, or to the activities screen. The constructor adds availability and downtime
 * constraints, creates the services, resolves the activity type from the task when none is given,
 * and reads system parameters and the feature toggle. doAction first blocks forward navigation
 * while a mandatory sync is pending. Otherwise it loads the task's relationships and its
 * not-executed activities, then branches on the lateral-menu flag, a single relationship and
 * flowMode. When going forward, an accelerated activity can be run automatically. The activities
 * screen gets its data and option flags through intent extras.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskActivityTaskRelationship;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LocationService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskActivityTaskRelationshipService;
import com.cyvavik.umovandroid.util.ValidateUtils;
import com.cyvavik.umovandroid.view.ActivityActivitiesLR;

import java.util.List;

public class ActionShowActivities extends LinkedAction {

    /**
     * Values for flowMode. Only MODE_GOING_FORWARD triggers the sync check and automatic
     * execution. MODE_GOING_BACK matters only when the task has exactly one relationship. Any
     * other value behaves like MODE_REFRESHING.
     */
    public static final int MODE_GOING_FORWARD = 1;

    public static final int MODE_GOING_BACK = 2;

    public static final int MODE_REFRESHING = 3;

	private Task task;

    /**
     * Kept apart from getActivity(). It is the context for the activities-screen intent and for
     * the forward single-activity action.
     */
    private Activity activity;

	private ActivityTaskService activityTaskService;

	private ActivityTypeService activityTypeService;

	private LocationService locationService;

    private TaskActivityTaskRelationshipService taskActivityTaskRelationshipService;

	private SystemParameters systemParameters;

	private SystemParametersService systemParametersService;

	/**
	 * Filled only in doAction. getAutomaticActivity and hasMoreThanOneAutomaticActivity read it,
	 * so they hold results only after doAction has loaded it.
	 */
	private List<ActivityTask> activitiesNotExecutedYet;

    private List<TaskActivityTaskRelationship> taskActivityTaskRelationships;

    private int flowMode;

    private ActivityType activityType;

    private FeatureToggle featureToggle;

	public ActionShowActivities(Activity activity, ActivityType activityType, int flowMode, Task task) {
		super(activity);
		this.addConstraint(new TaskAndActivityAvailabilityConstraint(task, null));
		this.addConstraint(new DowntimeConstraint(getActivity()));
        this.activity = activity;
		activityTaskService = new ActivityTaskService(getActivity());
		this.task = task;
		activityTypeService = new ActivityTypeService(getActivity());
		systemParametersService = new SystemParametersService(getActivity());
		systemParameters = systemParametersService.getSystemParameters();
		locationService = new LocationService(getActivity());
        taskActivityTaskRelationshipService = new TaskActivityTaskRelationshipService(getActivity());
        this.flowMode = flowMode;
        this.activityType = activityType;
        // Must run after activityTypeService and task are assigned, because loaActivityType uses
        // both.
        loaActivityType();
        featureToggle = new FeatureToggleService(getActivity()).getFeatureToggle();
	}

    private void loaActivityType() {
        // Looks up a type only when the caller passed none and the task has a positive type id. An
        // id of 0 or less leaves activityType null.
        if(this.activityType == null && this.task.getActivityTypeId() > 0){
            this.activityType = activityTypeService.retrieveById(this.task.getActivityTypeId());
        }
    }

	@Override
	public void doAction() {

        // The mandatory sync stops only forward navigation. Going back or refreshing continues to
        // the normal branches.
        if(systemParametersService.mustSyncOnFirstDayOperation(null) && flowMode == MODE_GOING_FORWARD){
            getResult().setMessage(getActivity().getString(R.string.mandatorySyncMessage));
        } else {
            taskActivityTaskRelationships = taskActivityTaskRelationshipService.retrieveByTaskId(task.getId()).getQueryResult();

            activitiesNotExecutedYet = activityTaskService.retrieveActivitiesFromTaskAndSetAsIncompletedIfNecessary(task).getQueryResult();

            if(activityType != null){
                // Writes the resolved type id back onto the task object, which is then handed to
                // the next action or screen.
                task.setActivityTypeId(this.activityType.getId());
            }

            if(activityType != null && activityType.isStructuralFunctionMenuLateral()){
                getResult().setNextAction(new ActionShowTasks(getActivity()));
            } else if(taskActivityTaskRelationships.size() == 1 && !featureToggle.isOldUIVersion()){
                if(flowMode == MODE_GOING_FORWARD){
                    // Treats the first not-executed activity as the task's single activity and
                    // opens its tasks directly.
                    getResult().setNextAction(new ActionSelectTasksFromSelectedActivityTask(this.activity, this.task, activitiesNotExecutedYet.get(0)));
                } else if(flowMode == MODE_GOING_BACK){
                    getResult().setNextAction(new ActionShowTasks(getActivity()));
                } else {
                    showListOrExecuteAutomaticActivityTask();
                }
            } else {
                showListOrExecuteAutomaticActivityTask();
            }
        }
	}

    /**
     * Automatic execution is tried only when going forward. Other modes always show the list, with
     * the automatic flag false.
     */
    private void showListOrExecuteAutomaticActivityTask(){
        if(flowMode == MODE_GOING_FORWARD){
            ActivityTask automaticActivity = getAutomaticActivity();

            if(automaticActivity != null){
                executeAutomaticActivityTask(automaticActivity);
            } else {
                showActivitiesScreen(false);
            }
        } else {
            showActivitiesScreen(false);
        }
    }

    public void executeAutomaticActivityTask(ActivityTask automaticActivityTask){
        // With two or more accelerated activities, none is chosen. The screen opens with the flag
        // set to true instead. With exactly one, its tasks open directly.
        if(hasMoreThanOneAutomaticActivity()){
            showActivitiesScreen(true);
        } else {
            getResult().setNextAction(new ActionSelectTasksFromSelectedActivityTask(getActivity(), task, automaticActivityTask));

        }
    }

    public void showActivitiesScreen(boolean hasTwoOrMoreAutomaticActivity) {
        // Calls the service method used in doAction again, rather than reusing
        // activitiesNotExecutedYet, so the screen gets a freshly loaded list.
        DataResult<ActivityTask> activitiesList = activityTaskService.retrieveActivitiesFromTaskAndSetAsIncompletedIfNecessary(task);

        DataResult<ActivityType> activitiesActivityTypeList = activityTypeService.retrieveAllActivityTypeFromTask(String.valueOf(task.getId()));

        Intent intent = new Intent(activity, com.cyvavik.umovandroid.view.ActivityActivitiesLR.class);
        // CLEAR_TOP: if the activities screen is already in the back stack, the screens above it
        // are removed rather than a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("com.cyvavik.umovandroid.view.ActivityActivitiesLR.activitiesList", activitiesList);
        intent.putExtra("com.cyvavik.umovandroid.view.ActivityActivitiesLR.activitiesTaskSelected", task);
        intent.putExtra("com.cyvavik.umovandroid.view.ActivityActivitiesLR.activitiesActivityTypeList", activitiesActivityTypeList);
        intent.putExtra("com.cyvavik.umovandroid.view.ActivityActivitiesLR.showDataLocation", showDataOption());
        // The map option needs both the configuration flag and a locatable task: geo coordinates,
        // or a location with street and city.
        intent.putExtra("com.cyvavik.umovandroid.view.ActivityActivitiesLR.showMapLocation", showMapOption() && hasGeocoordinateInLocation());
        intent.putExtra("com.cyvavik.umovandroid.view.ActivityActivitiesLR.showAnaliticalQuery", showAnalitacalQueryOption());

        intent.putExtra("com.cyvavik.umovandroid.view.ActivityActivitiesLR.activitiesHasTwoAutomaticActivity", hasTwoOrMoreAutomaticActivity);

        getResult().setIntent(intent);
    }

	/**
	 * Returns the first accelerated activity in list order, or null if there is none.
	 */
	private ActivityTask getAutomaticActivity() {
		for (ActivityTask activity : activitiesNotExecutedYet) {
			if(activity.isAccelerated()){
				return activity;
			}
		}

        return null;
	}

    private boolean hasMoreThanOneAutomaticActivity(){
        int countAutomaticActivity = 0;

        for (ActivityTask activity : activitiesNotExecutedYet) {
            if(activity.isAccelerated()){
                countAutomaticActivity++;
            }
        }

        return countAutomaticActivity >= 2;
    }

	/**
	 * When activity types are shown, the type's own flag decides, and a missing type gives false.
	 * Otherwise the system-wide flag applies. showDataOption and showAnalitacalQueryOption follow
	 * the same rule.
	 */
	private boolean showMapOption() {
		if(systemParameters.isShowActivityType()){

			ActivityType activityType = getActivityType();

			return activityType != null ? activityType.isShowMapOptionInTask() : false;
		}
		
		return systemParameters.isShowMapOptionInTask();
	}
	
	private boolean showDataOption() {
		if(systemParameters.isShowActivityType()){
			
			ActivityType activityType = getActivityType();
			
			return activityType != null ? activityType.isShowHeaderDataLocationAndTask() : false;
		}
		
		return systemParameters.isShowHeaderDataLocationAndTask();
	}


	private boolean hasGeocoordinateInLocation() {
        return this.locationService.hasGeoCoordinates(this.task) || ValidateUtils.instance.checkLocationIfHasStreetAndCity(this.task.getLocation());
	}

	private boolean showAnalitacalQueryOption() {
		if(systemParameters.isShowActivityType()){
			
			ActivityType activityType = getActivityType();
			
			return activityType != null ? activityType.isShowAnaliticalQueryOptionInTask() : false;
		}
		
		return systemParameters.isShowAnaliticalQueryOptionInTask();
	}

	/**
	 * Fallback when no type was resolved. It returns the task's first type that has any of the
	 * three option flags set, or else the first type in the list, or null if the task has none.
	 * The result is not stored, so each option check repeats this query.
	 */
	private ActivityType getActivityType(){
		if(this.activityType == null){
            ActivityTypeService service = new ActivityTypeService(getActivity());
            List<ActivityType> activityTypes = service.retrieveAllActivityTypeFromTask(String.valueOf(this.task.getId())).getQueryResult();

            if (!activityTypes.isEmpty()){
                for (ActivityType activityType : activityTypes) {
                    if (activityType.isShowHeaderDataLocationAndTask() ||
                            activityType.isShowMapOptionInTask() ||
                            activityType.isShowAnaliticalQueryOptionInTask()) {
                        return activityType;
                    }
                }

                //retorna o primeiro activityType da lista pois nenhum tem um dos ini's como true
                return activityTypes.get(0);
            }
        }

		return this.activityType;
	}

	@Override
	public void undoAction() {

	}

    @Override
    public void saveStateForRestore() {

    }
}
