/*
 * Makes the chosen activity type current in the shared TaskExecutionManager and chains to
 * ActionShowTasks, which is given the same type through setActivityTypeForOldUi.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;

/**
 * Drawer entry of an activity type (classic interface): shows the tasks of that type.
 */
public class ActionButtonTasksOrActivityType extends LinkedAction {

    private ActivityType activityType;

    public ActionButtonTasksOrActivityType(Activity activity, ActivityType activityType) {
        super(activity, true);
        addConstraint(new DowntimeConstraint(getActivity()));
        this.activityType = activityType;
    }

    @Override
    public void doAction() {
        // The type goes into the shared manager and also into the next action. Setting it only on
        // the action would leave the manager's current type at its previous value.
        TaskExecutionManager.getInstance().setCurrentActivityType(activityType);
        ActionShowTasks actionShowTasks = new ActionShowTasks(getActivity());
        actionShowTasks.setActivityTypeForOldUi(activityType);
        getResult().setNextAction(actionShowTasks);
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
