package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Task;

/**
 * A task chosen on the navigation drawer of an execution screen. While an activity is being
 * executed it must be cancelled first (with confirmation), and the chosen task is then selected;
 * otherwise the task is selected at once.
 */
public class ActionSelectTaskFromNavigationDrawer extends LinkedAction {

    private Task task;
    private boolean finishActivity;

    public ActionSelectTaskFromNavigationDrawer(Activity activity, Task task, boolean finishActivity) {
        super(activity, false);
        this.task = task;
        this.finishActivity = finishActivity;
    }

    @Override
    public void doAction() {
        TaskExecutionManager manager = TaskExecutionManager.getInstance();
        if (manager.getCurrentActivityTask() != null && manager.getCurrentActivityHistorical() != null) {
            getResult().setNextAction(new ActionCancelActivityTask(getActivity(), true, true, task));
        } else {
            getResult().setNextAction(new ActionSelectTask(getActivity(), task, finishActivity, false));
        }
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
