package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskGPSExecutionAlertData;
import com.cyvavik.umovandroid.model.TaskGPSState;
import com.cyvavik.umovandroid.type.ActivityTaskStructuralFunctionType;
import com.cyvavik.umovandroid.view.ActivityTaskGPSExecutionAlert;
import com.cyvavik.umovandroid.view.ActivityTasksNew;
import com.cyvavik.umovandroid.view.materialdesign.ActivityTasksMD;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts on execution-radius activities from GPS fixes. It runs them in the background on entering
 * or leaving a task's radius, or shows an alert so the user can start them.
 */
public class TaskGPSExecutionService extends Service {

    public TaskGPSExecutionService(Context ctx) {
        super(ctx);
    }

    /**
     * Checks all activities that have Execution Radius structural functions
     * and execute automatically or show alerts to start activity manually according to their config
     */
    public synchronized void checkTasksExecutionRadius(final double latitude, final double longitude) {
        // The caller returns at once, so the instance lock is held only while the thread is
        // started.
        new Thread(new Runnable() {
            public void run() {

                // Background checks lock TaskGPSExecutionService.class, so they wait on each other
                // and on code locking TaskGPSExecutionService.class.
                synchronized (TaskGPSExecutionService.class) {
                    // A coordinate of exactly 0 on either axis is treated as no position, and
                    // nothing is refreshed or saved.
                    if (latitude == 0 || longitude == 0)
                        return;
                    try {
                        // Gets states of relevant tasks
                        List<TaskGPSState> tasksGPSState = getServiceProvider().
                                getService(TaskGPSStateService.class).refreshState(latitude, longitude);
                        // If there is any relevant tasks
                        if (tasksGPSState.size() > 0) {
                            // All three steps use the same refreshed list. Background runs for
                            // entering and leaving happen before the alert is raised.
                            executeAutomaticallyTasksInLocation(tasksGPSState);
                            executeAutomaticallyTasksOutLocation(tasksGPSState);
                            showAlertForTasksInLocation(tasksGPSState);
                        }
                    } catch (Exception e) {
                        // Any failure is only logged, and this check ends. The next fix starts a
                        // fresh one.
                        new UMovTroublesOnExecutionLogService(getContext()).saveErrorLogFile("Erro ao executar atividade em background em checkTasksExecutionRadius(): " + e.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Shows alerts again for tasks still inside the radius whose alert was never dismissed and
     * whose state is at most 15 minutes old.
     */
    public void showMissingAlertsForTasksInsideExecutionRadius() {

        synchronized (getClass()) {

            List<TaskGPSState> tasksInsideRadiusWithPendingAlertToShow = getServiceProvider().
                    getService(TaskGPSStateService.class).getTasksInsideRadiusWithPendingAlertToShow();

            if (tasksInsideRadiusWithPendingAlertToShow.size() > 0)
                showAlertForTasksInLocation(tasksInsideRadiusWithPendingAlertToShow);
        }
    }

    public void checkMissingAlertsForTasksInsideExecutionRadius(Intent data) {
        // The extra key must match the one written in configureIntentToShowMissingAlerts. A
        // missing extra counts as false.
        if (data.getBooleanExtra(TaskGPSExecutionService.class.getName() + ".showMissingAlertsForTasksInsideExecutionRadius", false))
            showMissingAlertsForTasksInsideExecutionRadius();
    }

    public void configureIntentToShowMissingAlerts(Intent intentToConfigure) {
        intentToConfigure.putExtra(TaskGPSExecutionService.class.getName() + ".showMissingAlertsForTasksInsideExecutionRadius", true);
    }

    /**
     * At most one task per location runs here. The first state for a location wins, and the list
     * arrives sorted by priority, then radius, then distance.
     */
    public void executeAutomaticallyTasksInLocation(List<TaskGPSState> tasksGPSState) {

        TaskGPSStateService service = getServiceProvider().getService(TaskGPSStateService.class);
        // Whe filter the states by removing the repeated location and tasks outside the execution radius
        List<TaskGPSState> filteredTasksGPSState =
                service.filterByRemovingTasksFromSameLocation(service.filterByRemovingTasksOutsideExecutionRadius(tasksGPSState));

        TaskActivityTaskRelationshipService relationshipService = getServiceProvider().getService(TaskActivityTaskRelationshipService.class);

        // When executing automatically we execute only when enter in the radius
        for (TaskGPSState tasksGPSstate : filteredTasksGPSState) {

            ActivityTask activity = findActivityFromTemplate(tasksGPSstate.getActivitiesThatExecuteByGPS(),
                    ActivityTaskStructuralFunctionType.EXECUTION_RADIUS_ENTER);

            // Executes the activity in background since the user is not notified.
            if (activity != null && !relationshipService.isActivityExecutedOnTask(activity, tasksGPSstate.getTask()))
                executeActivityInBackground(activity, tasksGPSstate.getTask());
        }

    }

    public void executeAutomaticallyTasksOutLocation(List<TaskGPSState> tasksGPSState) {

        LocationService locationService = getServiceProvider().getService(LocationService.class);
        TaskActivityTaskRelationshipService relationshipService = getServiceProvider().getService(TaskActivityTaskRelationshipService.class);

        // When executing automatically we execute only when leaves the radius
        for (TaskGPSState tasksGPSstate : tasksGPSState) {
            // If is outside the radius and was inside it at least one time
            if (tasksGPSstate.isInsideExecutionRadius() == false && tasksGPSstate.wasInsideExecutionRadiusAtLeastOnce()) {
                // If has left the radius after was inside of it.
                if (ensureTaskHasLeftExecutionRadiusAfterBeingInsideOfIt(tasksGPSstate)) {

                    ActivityTask activity = findActivityFromTemplate(tasksGPSstate.getActivitiesThatExecuteByGPS(),
                            ActivityTaskStructuralFunctionType.EXECUTION_RADIUS_LEAVE);

                    // Executes the activity in background since the user is not notified.
                    if (activity != null && !relationshipService.isActivityExecutedOnTask(activity, tasksGPSstate.getTask())) {
                        // If the location of the task is valid and it has coordinates, it could be executed
                        Location taskLocation = locationService.retrieveByCentralId(tasksGPSstate.getTask().getLocationId()).getFirstElementFromQueryResult();
                        // The leave activity runs only when the task's location is stored with
                        // both latitude and longitude.
                        if (taskLocation != null) {
                            Double latitude = taskLocation.getLatitude();
                            Double longitude = taskLocation.getLongitude();
                            if (latitude != null && longitude != null)
                                executeActivityInBackground(activity, tasksGPSstate.getTask());
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns true only when the last distance no longer counts as inside, even when judged as a
     * task that was inside before.
     */
    public boolean ensureTaskHasLeftExecutionRadiusAfterBeingInsideOfIt(TaskGPSState tasksGPSstate) {

        TaskService taskService = getServiceProvider().getService(TaskService.class);

        // Call with the value inside set to true because we expect that it was inside before
        return taskService.isTaskInsideExecutionRadius(tasksGPSstate.getTask(),
                tasksGPSstate.getLastCalculatedDistanceToUser(), true) == false;
    }

    private void showAlertForTasksInLocation(List<TaskGPSState> taskGPSState) {

        // We will show alert only if the last loop checked that the tasks
        // have just entered the radius, so if there are other alerts they already has been shown
        taskGPSState = filterTasksThatCanShowAlertWhenApproachLocal(taskGPSState);


        List<TaskGPSExecutionAlertData> alertData = new ArrayList<TaskGPSExecutionAlertData>();

        for (TaskGPSState tasksGPSstate : taskGPSState) {
            ActivityTask activity = findActivityFromTemplate(tasksGPSstate.getActivitiesThatExecuteByGPS(),
                    ActivityTaskStructuralFunctionType.EXECUTION_RADIUS_ENTER_WITH_ALERT);
            if (activity != null)
                alertData.add(new TaskGPSExecutionAlertData(tasksGPSstate.getTask(), activity));
        }


        // An empty list is passed on as is. showEnterRadiusAlert then does nothing.
        showEnterRadiusAlert(alertData);
    }

    /**
     * Returns the first activity whose template type matches, or null when none does.
     */
    private ActivityTask findActivityFromTemplate(List<ActivityTask> activities, ActivityTaskStructuralFunctionType type) {
        for (ActivityTask activity : activities)
            if (activity.getActivityTaskTemplateType().equals(type.getType()))
                return activity;
        return null;
    }


    private List<TaskGPSState> filterTasksThatCanShowAlertWhenApproachLocal(List<TaskGPSState> taskGPSState) {
        List<TaskGPSState> filteredTasks = new ArrayList<TaskGPSState>();

        for (TaskGPSState tasksGPSstate : taskGPSState) {
            if (canShowAlertWhenApproachLocal(tasksGPSstate))
                filteredTasks.add(tasksGPSstate);
        }

        return filteredTasks;
    }

    public boolean canShowAlertWhenApproachLocal(TaskGPSState taskGPSState) {
        // We will show alert only if the last loop checked that the tasks
        // have just entered the radius, so if there are other alerts they already has been shown
        if (taskGPSState.isInsideExecutionRadius() == false)
            return false;

        // And if the tasks was entered just now.
        return taskGPSState.hasEnteredRadiusNow();
    }

    public void showEnterRadiusAlert(List<TaskGPSExecutionAlertData> alertData) {


        // With no alert data, no screen is started and no sound plays.
        if (alertData.size() > 0) {

            Intent intent = new Intent(getContext(), ActivityTaskGPSExecutionAlert.class);
            TaskGPSExecutionAlertData[] alertArray = new TaskGPSExecutionAlertData[alertData.size()];
            alertData.toArray(alertArray);
            intent.putExtra(ActivityTaskGPSExecutionAlert.class.getName() + ".alertDataArrayAppend", alertArray);

            // When the alert screen is already the last activity, no sound plays and canExecuteNow
            // is left unset. The new data goes to that screen through SINGLE_TOP.
            if (!isAlreadyShowingRadiusAlert()) {
                // True only when the last screen is one of the two task list screens.
                intent.putExtra(ActivityTaskGPSExecutionAlert.class.getName() + ".canExecuteNow", isLastActivityATasksListScreen());
                playAlertSound();
            }

            // NEW_TASK is needed because the context may not be an Activity. NO_HISTORY keeps the
            // alert out of the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);

        }

    }


    /**
     * A failure to get or play the ringtone only prints the stack trace. The alert is still shown.
     */
    private void playAlertSound() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getContext(), notification);
            r.play();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private boolean isAlreadyShowingRadiusAlert() {
        return UMovApplication.getInstance().getLastActivityClass() == ActivityTaskGPSExecutionAlert.class;

    }

    private boolean isLastActivityATasksListScreen() {
        Class<?> currentScreen = UMovApplication.getInstance().getLastActivityClass();
        return currentScreen == ActivityTasksNew.class || currentScreen == ActivityTasksMD.class;
    }

    /**
     * Keeps alert entries, in their order, only if the task still exists and is inside the radius,
     * and its activity still exists and passes validation.
     */
    public List<TaskGPSExecutionAlertData> filterObsoleteAlertDataFromList(List<TaskGPSExecutionAlertData> alertData) {

        List<TaskGPSExecutionAlertData> filteredAlertData = new ArrayList<TaskGPSExecutionAlertData>();

        TaskService taskService = getServiceProvider().getService(TaskService.class);
        ActivityTaskService activityTaskService = getServiceProvider().getService(ActivityTaskService.class);
        TaskGPSStateService tasksGPSStateService = getServiceProvider().getService(TaskGPSStateService.class);

        for (TaskGPSExecutionAlertData alertDataItem : alertData) {

            boolean isTaskObsolete = false;

            Task task = taskService.retrieveById(alertDataItem.getTaskId());

            // First of all, ensures if the task is still inside the radius, not wasted much processing in checking an obsolete task
            isTaskObsolete = task == null || !tasksGPSStateService.isTaskInsideRadius(task);

            if (!isTaskObsolete) {
                ActivityTask activity = activityTaskService.retrieveById(alertDataItem.getActivityId());
                if (activity != null)
                    isTaskObsolete = !taskService.validateTaskAndActivityAreStillAvailable(task, activity).getStatus();
                else
                    isTaskObsolete = true;
            }

            if (!isTaskObsolete)
                filteredAlertData.add(alertDataItem);
        }
        return filteredAlertData;
    }

    private void executeActivityInBackground(ActivityTask activity, Task task) {
        getServiceProvider().getService(AutomaticActivityExecutionService.class).executeAndFinishActivityAutomaticallySynchronizedToApp(activity, task);
    }
}
