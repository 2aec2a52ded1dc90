/*
 * Handles "yes" on the GPS execution alert. It records the alert as shown, closes the alert
 * screen, loads the task with its local data and the alerted activity by id, and then starts that
 * activity on a fresh execution state.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.TaskGPSStateService;
import com.cyvavik.umovandroid.service.TaskService;

/**
 * "Yes" on the GPS execution alert (the device entered a task's radius): the alert is marked as
 * shown and the alerted activity of that task is executed.
 */
public class ActionTaskGPSExecutionAlertExecute extends LinkedAction {

    private long taskId;
    private long activityId;

    public ActionTaskGPSExecutionAlertExecute(Activity activity, long taskId, long activityId) {
        super(activity, true);
        this.taskId = taskId;
        this.activityId = activityId;
    }

    @Override
    public void doAction() {
        // These two steps come before the lookups, so the alert is recorded and the screen closes
        // even when the task or the activity cannot be found.
        new TaskGPSStateService(getActivity()).markTaskAsAlertShownSinceEnteredRadius(taskId);
        getResult().setFinishActivity(true);

        Task task = new TaskService(getActivity()).retrieveTaskWithLocal(taskId);
        ActivityTask filter = new ActivityTask();
        filter.setId(activityId);
        DataResult<ActivityTask> activityTasks = new ActivityTaskService(getActivity()).retrieve(filter);
        // If either lookup fails, the action stops here and leaves the current execution state as
        // it was.
        if (task == null || !activityTasks.isOkAndNotEmpty()) {
            return;
        }

        // The execution state is cleared before the task is set, so nothing from an earlier
        // execution carries over. The first activity task returned is the one executed.
        TaskExecutionManager.clearExecution();
        TaskExecutionManager.getInstance().setCurrentTask(task);
        getResult().setNextAction(new ActionSelectActivityTask(getActivity(), activityTasks.getQueryResult().get(0)));
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
