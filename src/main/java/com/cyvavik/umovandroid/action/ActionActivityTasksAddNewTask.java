/*
 * Hands back an intent for the new task screen through the action result, with a
 * DowntimeConstraint attached when the action is built.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.view.ActivityCreateNewTaskNew;

/**
 * "Include task" (tasks screen add button or drawer): opens the new task screen.
 */
public class ActionActivityTasksAddNewTask extends LinkedAction {


    public ActionActivityTasksAddNewTask(Activity activity) {
        super(activity, false);
        addConstraint(new DowntimeConstraint(getActivity()));
    }

    @Override
    public void doAction() {
        // No extras are set, so the new task screen opens with no data from this action.
        getResult().setIntent(new Intent(getActivity(), ActivityCreateNewTaskNew.class));
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
