package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.Login;

/**
 * Leaves the tour. Opened from inside the app it only closes, returning to the previous screen;
 * opened in the start flow it goes on to the login screen.
 */
public class ActionFinishTour extends LinkedAction {

    private boolean comingFromInsideApplication;
    private Login login;

    public ActionFinishTour(Activity activity, boolean comingFromInsideApplication, Login login) {
        super(activity, false);
        this.comingFromInsideApplication = comingFromInsideApplication;
        this.login = login;
    }

    @Override
    public void doAction() {
        getResult().setFinishActivity(true);
        if (!comingFromInsideApplication) {
            getResult().setNextAction(new ActionGoToLogin(getActivity(), login));
        }
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
