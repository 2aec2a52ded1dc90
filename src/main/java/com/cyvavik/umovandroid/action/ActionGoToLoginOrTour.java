/*
 * Chooses the next screen for a given Login. It queues ActionGoToTour when the settings enable the
 * tour and AppRuntime has not marked it done, and ActionGoToLogin otherwise, passing the same
 * Login either way.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.model.SettingsProperties;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.util.AppRuntime;

public class ActionGoToLoginOrTour extends LinkedAction {

    private SettingsProperties settingsProperties;
    private AppRuntime appRuntime;
    private Login login;

    public ActionGoToLoginOrTour(Activity activity, Login login) {
        super(activity, true);
        // Settings are read once here, so a change made between construction and doAction is not
        // seen.
        this.settingsProperties = new SettingsPropertiesService(activity).getSettingsProperties();
        this.appRuntime= new AppRuntime(getActivity());
        this.login = login;
    }

    @Override
    public void doAction() {
        if (mustOpenTour()) {
            getResult().setNextAction(new ActionGoToTour(getActivity(), false, login));
        } else {
            getResult().setNextAction(new ActionGoToLogin(getActivity(), login));
        }
    }

    private boolean mustOpenTour() {
        boolean tourEnable = this.settingsProperties.isTourEnabled();
        boolean tourDone = this.appRuntime.isTourDone();
        // For example, enabled and not done gives the tour, while enabled and done, or disabled,
        // gives login.
        return tourEnable && ! tourDone;
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }

}
