/*
 * Logs the user off unless media synchronization is running. During a sync, the result only
 * carries a message. Otherwise, depending on showConfirmMessage, it asks for confirmation first or
 * logs off at once. Logoff requests that the activity finish and releases data through
 * ClearDataService. It then queues ActionExit when the settings hide the login screen, or
 * ActionGoToLoginOrTour with a new login otherwise.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.service.ClearDataService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.sync.MediaSyncController;
import com.cyvavik.umovandroid.type.ActionMessageType;

public class ActionLogoff extends LinkedAction {

    private LoginService loginService;
    private SettingsPropertiesService settingsPropertiesService;
    private boolean showConfirmMessage;

    public ActionLogoff(Activity activity, boolean executeOnCurrentThread, boolean showConfirmMessage) {
        super(activity, executeOnCurrentThread);

        this.showConfirmMessage = showConfirmMessage;

        settingsPropertiesService = new SettingsPropertiesService(getActivity());
        loginService = new LoginService(getActivity());
    }

    public ActionLogoff(Activity activity, boolean executeOnCurrentThread) {
        // This two-argument form always asks for confirmation.
        this(activity, executeOnCurrentThread, true);
    }

    @Override
    public void doAction() {
        if (MediaSyncController.getInstance(getActivity()).isSynchronizing()) {
            getResult().setMessage(LanguageService.getValue(getActivity(), "message.photoSyncExecution"));
        } else if (showConfirmMessage) {
            getResult().setMessage(new ActionMessage(null, LanguageService.getValue(getActivity(), "general.confirmExit"), ActionMessageType.CONFIRMATION, new ActionMessage.ActionMessageCallback() {
                @Override
                public void onMessageDismissed(boolean confirmed) {
                    // A new ActionResult replaces the one holding the confirmation message, so
                    // doLogoff fills a fresh result; a refusal leaves that result empty.
                    setResult(new ActionResult());
                    if (confirmed) {
                        doLogoff();
                    }
                }
            }));
        } else {
            doLogoff();
        }
    }

    private void doLogoff() {
        // The finish request is set before data is released and before the next action is chosen,
        // so both exit paths carry it.
        getResult().setFinishActivity(true);

        ClearDataService clearDataService = new ClearDataService(getActivity());
        clearDataService.releaseForLogoff();

        if (settingsPropertiesService.isNotShowLoginScreen()) {
            getResult().setNextAction(new ActionExit(getActivity()));
        } else {
            // The login passed on is created from two null arguments rather than from the session
            // just closed.
            Login login = loginService.createLogin(null, null);
            getResult().setNextAction(new ActionGoToLoginOrTour(getActivity(), login));
        }
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void saveStateForRestore() {

    }
}
