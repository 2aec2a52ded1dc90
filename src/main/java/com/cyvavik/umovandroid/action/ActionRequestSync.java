/*
 * Starts a manual sync right away when the current screen is a tasks list or the messages list. On
 * any other screen it only marks a pending sync on the application.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.view.ActivityListMessages;
import com.cyvavik.umovandroid.view.ActivityTasksNew;
import com.cyvavik.umovandroid.view.lib.ViewController;
import com.cyvavik.umovandroid.view.materialdesign.ActivityTasksMD;

public class ActionRequestSync extends LinkedAction {
    public ActionRequestSync(Activity activity) {
        super(activity, true);
    }

    @Override
    public void doAction() {
        // Any exception from the decision is swallowed, so the action ends without a next action
        // and may not set the pending flag.
        try {
            sync();
        } catch (Exception e) {
            //do nothing
        }
    }

    private void sync() {
        // The screen check uses ViewController's current activity, while ActionManualSync is built
        // with this action's own activity.
        if (ViewController.getCurrentActivity() instanceof ActivityTasksNew
                || ViewController.getCurrentActivity() instanceof ActivityTasksMD
                || ViewController.getCurrentActivity() instanceof ActivityListMessages) {
			getResult().setNextAction(new ActionManualSync(getActivity(), true));
		} else {
			getUMovApplication().setPendingSync(true);
		}
    }

    @Override
    public void undoAction() {
        //Nothing to do here
    }

    @Override
    public void saveStateForRestore() {
        // Nothing to do here
    }
}
