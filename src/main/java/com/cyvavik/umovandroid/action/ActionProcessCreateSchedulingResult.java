package com.cyvavik.umovandroid.action;

import android.app.Activity;

/**
 * The scheduling web page answered through the app's scheme: the web view closes and the
 * finalization of the activity goes on (ECA before finalizing).
 */
public class ActionProcessCreateSchedulingResult extends LinkedAction {


    public ActionProcessCreateSchedulingResult(Activity activity) {
        super(activity, true);
    }

    @Override
    public void doAction() {
        getResult().setFinishActivity(true);
        getResult().setNextAction(new ActionExecuteEcaBeforeFinalizeActivity(getActivity()));
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
