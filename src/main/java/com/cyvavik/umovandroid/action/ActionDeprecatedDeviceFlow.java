package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.service.ClearDataService;
import com.cyvavik.umovandroid.service.MobileParametersService;

/**
 * The server reported that this device was replaced by another one for the user: the message is
 * shown and, once dismissed, the local data is cleared and the app starts again (login).
 */
public class ActionDeprecatedDeviceFlow extends LinkedAction {

    private String message;

    public ActionDeprecatedDeviceFlow(Activity activity, String message) {
        super(activity, false);
        this.message = message;
    }

    @Override
    public void doAction() {
        getResult().setMessage(message, new ActionMessage.ActionMessageCallback() {
            @Override
            public void onMessageDismissed(boolean confirmed) {
                setResult(new ActionResult());
                new ClearDataService(getActivity()).releaseForClearData();
                new MobileParametersService(getActivity()).forceNextLoginOnline(true);
                getResult().setNextAction(new ActionResetApp(getActivity()));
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
