/*
 * Variant of ActionSelectTask that never shows the task details screen. Both flow hooks route to
 * ActionExecuteTaskFromSelectedActivityTask with the inherited execution mode and the ActivityTask
 * given at construction, and finishActivity is passed as false.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;

public class ActionSelectTasksFromSelectedActivityTask extends ActionSelectTask {

    private ActivityTask activityTask;

    public ActionSelectTasksFromSelectedActivityTask(Activity activity, Task task, ActivityTask activityTask) {
        super(activity, task, false);
        this.activityTask = activityTask;
    }

    @Override
    protected void flowViewTaskData() {
        executeTask();
    }

    @Override
    protected void flowExecuteTask() {
        executeTask();
    }

    private void executeTask() {
        getResult().setNextAction(new ActionExecuteTaskFromSelectedActivityTask(getActivity(),
                executionMode, activityTask));
    }
}
