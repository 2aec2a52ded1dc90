/*
 * Keeps a stored per-task record of where the user is relative to each task's execution radius,
 * for tasks tied to activities of the three execution-radius structural types. refreshState is the
 * main path: it loads those activities and tasks and reuses each task's stored state so flags
 * carry across calls. It then recomputes distance and the enter and leave transitions, attaches
 * the task's non-finalized matching activities, sorts the states and replaces the whole stored
 * table. The refresh, the table rewrite, the pending-alert query and the alert-flag update each
 * lock the class object so they do not interleave.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.TaskGPSStateDAO;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskGPSState;
import com.cyvavik.umovandroid.type.ActivityTaskStructuralFunctionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaskGPSStateService extends CrudService<TaskGPSState> {
    public TaskGPSStateService(Context ctx) {
        super(new TaskGPSStateDAO(ctx));
    }

    /**
     * Takes the user's current coordinates and returns one state per qualifying task, already
     * sorted and written back to storage.
     */
    public List<TaskGPSState> refreshState(double latitude, double longitude) {

        synchronized (getClass()) {

            List<TaskGPSState> refreshedTasksGPSState = null;

            ActivityTaskService activityService = getServiceProvider().getService(ActivityTaskService.class);
            TaskService taskService = getServiceProvider().getService(TaskService.class);


            List<ActivityTask> activities = activityService.retrieveTemplateActivities(
                    ActivityTaskStructuralFunctionType.EXECUTION_RADIUS_ENTER,
                    ActivityTaskStructuralFunctionType.EXECUTION_RADIUS_LEAVE,
                    ActivityTaskStructuralFunctionType.EXECUTION_RADIUS_ENTER_WITH_ALERT
            );

            // Then select all tasks from database
            List<Task> tasks = taskService.retrieveTasksWithExecutionRadiusRelatedToSomeActivity(activities).getQueryResult();

            // Stored states are loaded once before the loop so each task's flags from the last
            // refresh can be carried over.
            List<TaskGPSState> tasksGPSState = retrieveAll().getQueryResult();

            refreshedTasksGPSState = new ArrayList<TaskGPSState>();

            // Loop creating state for each relevant task
            for (Task task : tasks) {
                TaskGPSState taskGPSState = filterByTask(tasksGPSState, task);

                if (taskGPSState == null)
                    taskGPSState = new TaskGPSState();


                taskGPSState.setTask(task);
                // Radius data is updated before anything reads the enter and leave flags, because
                // it compares the new position with the inside flag kept from the previous
                // refresh.
                updateStateRadiusData(taskGPSState, task, latitude, longitude);
                // This timestamp is what isTaskGPSStateOldEnoughToIgnoreAlert later compares
                // against the current time.
                taskGPSState.setDateAndTime(new DateFormatter().convertDateAndTimeToStringInternalFormat(new Date()));
                updateStateActivities(taskGPSState, task, activities);

                refreshedTasksGPSState.add(taskGPSState);

            }

            // Sorting also writes each state's ordination from its list position, so it must come
            // before the states are stored.
            sortByTaskPriorityAndInsideRadiusAndDistance(refreshedTasksGPSState);

            // finally localData cache is updated
            setCurrentStates(refreshedTasksGPSState);

            // Because setCurrentStates clears the table first, states of tasks that stopped
            // qualifying are gone from storage by now.
            return refreshedTasksGPSState;
        }

    }

    /**
     * Uses only enter-with-alert activities and returns states from the last refresh without
     * recomputing distances.
     */
    public List<TaskGPSState> getTasksInsideRadiusWithPendingAlertToShow() {
        synchronized (getClass()) {
            // This method not modifies the tasks states
            List<TaskGPSState> tasksGPSState = retrieveAll().getQueryResult();

            List<TaskGPSState> refreshedTasksGPSState = new ArrayList<TaskGPSState>();


            ActivityTaskService activityService = getServiceProvider().getService(ActivityTaskService.class);
            TaskService taskService = getServiceProvider().getService(TaskService.class);


            List<ActivityTask> activities = activityService.retrieveTemplateActivities(
                    ActivityTaskStructuralFunctionType.EXECUTION_RADIUS_ENTER_WITH_ALERT
            );

            // Then select all tasks from database
            List<Task> tasks = taskService.retrieveTasksWithExecutionRadiusRelatedToSomeActivity(activities).getQueryResult();


            // Loop creating state for each relevant task
            for (Task task : tasks) {
                TaskGPSState taskGPSState = filterByTask(tasksGPSState, task);


                // A task is kept only when a stored state exists, it is inside the radius, its
                // alert was not yet shown and dismissed, and the state is not older than 15
                // minutes.
                if (taskGPSState != null && taskGPSState.isInsideExecutionRadius() && !taskGPSState.wasAlertShownAndDismissedSinceEnteredRadius() &&
                        !isTaskGPSStateOldEnoughToIgnoreAlert(taskGPSState)) {

                    taskGPSState.setTask(task);
                    updateStateActivities(taskGPSState, task, activities);

                    refreshedTasksGPSState.add(taskGPSState);
                }
            }

            sortByTaskPriorityAndInsideRadiusAndDistance(refreshedTasksGPSState);

            return refreshedTasksGPSState;
        }
    }

    public boolean isTaskGPSStateOldEnoughToIgnoreAlert(TaskGPSState taskGPSState) {
        Date now = new Date();
        // The limit is 1000*60*15 = 900000 ms, so a state stored 16 minutes ago (960000 ms) counts
        // as old, while one exactly 15 minutes old does not, because the test is strictly greater.
        Date dateTimeOfTaskGPSState = new DateFormatter().convertStringInternalFormatToDateAndTime(taskGPSState.getDateAndTime());

        // If could not parse date time, the value should be conservative, so, ignore
        if (dateTimeOfTaskGPSState == null)
            return false;

        // States older than 15 minutes ignore the alert
        return now.getTime() - dateTimeOfTaskGPSState.getTime() > (1000 * 60 * 15);
    }


    public TaskGPSState retrieveByTaskId(long taskId) {
        return ((TaskGPSStateDAO) getDAO()).retrieveByTaskId(taskId).getFirstElementFromQueryResult();
    }


    /**
     * Every row is deleted and then each given state is created, both under the class lock, so
     * code locking that class never sees a half-written table.
     */
    public void setCurrentStates(List<TaskGPSState> tasksGPSState) {


        synchronized (TaskGPSStateService.class) {
            // The current localData will be cleared
            deleteAll();

            for (TaskGPSState taskGPSState : tasksGPSState)
                this.create(taskGPSState);
        }
    }


    /**
     * Reads the stored state, so the answer reflects the last refresh; a task with no stored state
     * counts as outside.
     */
    public boolean isTaskInsideRadius(Task task) {
        TaskGPSState taskGPSState = retrieveByTaskId(task.getId());
        return taskGPSState != null && taskGPSState.isInsideExecutionRadius();
    }

    /**
     * Only a state currently inside the radius gets the flag; updateStateRadiusData clears it when
     * the task is found outside, so the alert can show again on the next entry.
     */
    public void markTaskAsAlertShownSinceEnteredRadius(long taskId) {

        synchronized (getClass()) {
            TaskGPSState taskGPSState = retrieveByTaskId(taskId);
            // Do not save this estatement
            // If not is inside the radius, will be updated soon,
            // and will be processed as the before the current operation
            if (taskGPSState != null && taskGPSState.isInsideExecutionRadius()) {

                taskGPSState.setAlertShownAndDismissedSinceEnteredRadius(true);
                update(taskGPSState);

            }
        }
    }

    /**
     * Orders by task priority ascending; at equal priority, inside states come before outside
     * ones, two inside states go nearer first, and two outside states compare equal. For example,
     * three priority-1 states, inside at 200 m, inside at 50 m and outside, sort as 50 m, 200 m,
     * outside.
     */
    public void sortByTaskPriorityAndInsideRadiusAndDistance(List<TaskGPSState> tasksGPSState) {
        Collections.sort(tasksGPSState, new Comparator<Object>() {

            public int compare(Object object1, Object object2) {
                return compareStates((TaskGPSState) object1, (TaskGPSState) object2);
            }

            private int compareStates(TaskGPSState taskGPSState1, TaskGPSState taskGPSState2) {

                if (taskGPSState1.getTask().getPriority() == taskGPSState2.getTask().getPriority()) {
                    if (taskGPSState1.isInsideExecutionRadius() != taskGPSState2.isInsideExecutionRadius()) {

                        if (taskGPSState1.isInsideExecutionRadius() == false)
                            return 1;
                        else
                            return -1;

                    } else {
                        // If both are outside the radius they are equal
                        if (taskGPSState1.isInsideExecutionRadius() == false)
                            return 0;
                        // If both are inside the radius
                        // then just compare the distance
                        double distance1 = taskGPSState1.getLastCalculatedDistanceToUser();
                        double distance2 = taskGPSState2.getLastCalculatedDistanceToUser();
                        if (distance1 == distance2)
                            return 0;
                        else if (distance1 < distance2)
                            return -1;
                        else
                            return 1;
                    }
                } else if (taskGPSState1.getTask().getPriority() < taskGPSState2.getTask().getPriority()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        // Ordination becomes 0, 1, 2 and so on, set on the same objects the caller holds.
        updateOrdinationPropertyByListIndex(tasksGPSState);

    }

    // Updates all states to have the ordination according to its index
    private void updateOrdinationPropertyByListIndex(List<TaskGPSState> tasksGPSState) {
        for (int i = 0; i < tasksGPSState.size(); i++)
            tasksGPSState.get(i).setOrdination(i);
    }

    /**
     * Keeps the first state seen for each location id, so the input order decides which task wins;
     * for tasks A and B at location 5 and C at location 7, the result is A then C.
     */
    public List<TaskGPSState> filterByRemovingTasksFromSameLocation(List<TaskGPSState> tasksGPSState) {
        List<TaskGPSState> filteredTasksGPSState = new ArrayList<TaskGPSState>();

        Set<Long> locationsOfAddedTasks = new HashSet<Long>();

        for (TaskGPSState taskGPSState : tasksGPSState)
            if (!locationsOfAddedTasks.contains(taskGPSState.getTask().getLocationId())) {
                filteredTasksGPSState.add(taskGPSState);
                locationsOfAddedTasks.add(taskGPSState.getTask().getLocationId());
            }

        return filteredTasksGPSState;

    }

    public List<TaskGPSState> filterByRemovingTasksOutsideExecutionRadius(List<TaskGPSState> tasksGPSState) {
        List<TaskGPSState> filteredTasksGPSState = new ArrayList<TaskGPSState>();

        for (TaskGPSState taskGPSState : tasksGPSState)
            if (taskGPSState.isInsideExecutionRadius())
                filteredTasksGPSState.add(taskGPSState);

        return filteredTasksGPSState;
    }

    /**
     * The task's non-finalized activities, intersected with the given template activities, become
     * the activities the GPS checks may run for this state.
     */
    public void updateStateActivities(TaskGPSState taskGPSState, Task task, List<ActivityTask> activity) {

        List<Long> notExecutedActivitiesId = getServiceProvider().getService(TaskActivityTaskRelationshipService.class).retrieveNonFinalizedActivitiesIdsRelatedToTask(task);
        taskGPSState.setActivitiesThatExecuteByGPS(filterByIds(activity, notExecutedActivitiesId));
    }

    private List<ActivityTask> filterByIds(List<ActivityTask> activities, List<Long> ids) {
        List<ActivityTask> filteredActivities = new ArrayList<ActivityTask>();
        for (ActivityTask activity : activities)
            if (ids.contains(activity.getId()))
                filteredActivities.add(activity);
        return filteredActivities;
    }

    public void updateStateRadiusData(TaskGPSState taskGPSState, Task task, double latitude, double longitude) {

        TaskService taskService = getServiceProvider().getService(TaskService.class);


        Double distance = taskService.getTaskDistanceToCoordinatesInMeters(task, latitude, longitude);

        // The state's previous inside flag is passed along, so TaskService decides with the
        // earlier state in view.
        if (distance != null && taskService.isTaskInsideExecutionRadius(task, distance, taskGPSState.isInsideExecutionRadius())) {

            // Entered-now is computed before the inside flag is overwritten: it is true only on
            // the refresh where the state goes from outside to inside, and false on later
            // refreshes while it stays inside.
            taskGPSState.setEnteredRadiusNow(!taskGPSState.isInsideExecutionRadius());
            taskGPSState.setLeftRadiusNow(false);
            taskGPSState.setInsideExecutionRadius(true);
            taskGPSState.setInsideExecutionRadiusAtLeastOnce(true);

        } else {

            taskGPSState.setEnteredRadiusNow(false);
            // Left-now likewise copies the old inside flag before it is cleared, so it is true
            // only on the first refresh found outside; a null distance also takes this branch.
            taskGPSState.setLeftRadiusNow(taskGPSState.isInsideExecutionRadius());
            taskGPSState.setInsideExecutionRadius(false);

            // Mark this as false is correct, but not strictly required
            taskGPSState.setAlertShownAndDismissedSinceEnteredRadius(false);

        }
        // Distance is stored in both branches, so outside states keep a current distance for
        // sorting and for the leave check in the execution service.
        taskGPSState.setLastCalculatedDistanceToUser(distance);
    }

    /**
     * Linear search that returns the first state whose task id equals the task's id, or null when
     * none matches.
     */
    public TaskGPSState filterByTask(List<TaskGPSState> tasksGPSState, Task task) {

        for (TaskGPSState taskgpsState : tasksGPSState)
            if (taskgpsState.getTaskId() == task.getId())
                return taskgpsState;
        return null;
    }


}
