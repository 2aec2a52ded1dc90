/*
 * Variant of task execution that, once validation and activity retrieval succeed, opens the
 * activity task given at construction instead of the inherited single-activity or activity-list
 * routes; the time-settings check and back flow with automatic first activity still behave as in
 * the parent.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;

import java.util.List;

public class ActionExecuteTaskFromSelectedActivityTask extends ActionExecuteTask {

    private ActivityTask activityTask;

    public ActionExecuteTaskFromSelectedActivityTask(Activity activity, int flow, ActivityTask activityTask) {
        super(activity, flow);
        this.activityTask = activityTask;
    }

    @Override
    protected void forwardFlowWithOnlyOneActivityTask(List<ActivityTask> activities) {
        executeActivityTask();
    }

    @Override
    protected void generalFlowWithManyActivitiesTask(DataResult<ActivityTask> result) {
        executeActivityTask();
    }

    private void executeActivityTask() {
        executeProxyAction(new ActionSelectActivityTask(getActivity(), activityTask));
    }
}
