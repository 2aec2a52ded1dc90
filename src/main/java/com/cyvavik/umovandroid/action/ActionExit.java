/*
 * Closes the task's screens and ends the app's process. Both steps run on the UI thread.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.util.UMovUtils;

/**
 * Leaves the app: closes every screen of the task and ends the app's process.
 */
public class ActionExit extends LinkedAction {

    public ActionExit(Activity activity) {
        super(activity, false);
    }

    @Override
    public void doAction() {
        final Activity activity = getActivity();
        // Both steps are posted to the UI thread, where calls on an Activity belong. Keeping them
        // in one Runnable makes sure finishAffinity is called before the process is ended.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finishAffinity();
                new UMovUtils(activity).killUMovProcess();
            }
        });
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
