package com.cyvavik.umovandroid.action;

import android.app.Activity;

/**
 * Redirection of the downtime constraint: after the idle time allowed is exceeded the user is
 * logged off without confirmation and must log in again.
 */
public class ActionDowntime extends LinkedAction {

    public ActionDowntime(Activity activity) {
        super(activity, false);
    }

    @Override
    public void doAction() {
        getResult().setNextAction(new ActionLogoff(getActivity(), false, false));
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
