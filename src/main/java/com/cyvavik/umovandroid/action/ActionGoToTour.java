package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.view.ActivityTour;

/**
 * Opens the tour. From the start flow the current screen is finished; from inside the app (drawer
 * or about menu) it stays, so finishing the tour returns to it.
 */
public class ActionGoToTour extends LinkedAction {

    private boolean comingFromInsideApplication;
    private Login login;

    public ActionGoToTour(Activity activity, boolean comingFromInsideApplication, Login login) {
        super(activity, true);
        this.comingFromInsideApplication = comingFromInsideApplication;
        this.login = login;
    }

    @Override
    public void doAction() {
        Intent intent = new Intent(getActivity(), ActivityTour.class);
        intent.putExtra(ActivityTour.ID_EXTRA_LOGIN, login);
        intent.putExtra(ActivityTour.TOUR_COMING_FROM_INSIDE_APPLICATION, comingFromInsideApplication);
        getResult().setIntent(intent);
        getResult().setFinishActivity(!comingFromInsideApplication);
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
