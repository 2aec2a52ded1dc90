/*
 * Opens the settings screen by placing its intent on the action result, behind a downtime
 * constraint.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.view.ActivitySettings;

/**
 * Drawer "Settings": opens the settings screen.
 */
public class ActionShowSettings extends LinkedAction {


    public ActionShowSettings(Activity activity) {
        super(activity, false);
        // The constraint is registered in the constructor so it is evaluated before doAction. A
        // result that fails validation stops the action, and the screen does not open.
        addConstraint(new DowntimeConstraint(getActivity()));
    }

    @Override
    public void doAction() {
        getResult().setIntent(new Intent(getActivity(), ActivitySettings.class));
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
