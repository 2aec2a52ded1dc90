/*
 * Reads the download address from the system parameters and chains to ActionConfirmDownloadApk
 * with the SEND_SMS_SERVICE download type.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.ApplicationDownloadType;

/**
 * Offers the download of the SMS sending app required by the activity.
 */
public class ActionDownloadSendSMSService extends LinkedAction {


    public ActionDownloadSendSMSService(Activity activity) {
        super(activity);
    }

    @Override
    public void doAction() {
        // The address is looked up each time the action runs, not when the action is built.
        String url = new SystemParametersService(getActivity()).getSystemParameters().getUrlToDownloadSendSMSServiceApk();
        // The display name and the type both come from the same enum constant, so they always
        // match.
        getResult().setNextAction(new ActionConfirmDownloadApk(getActivity(), url, ApplicationDownloadType.SEND_SMS_SERVICE.getName(), ApplicationDownloadType.SEND_SMS_SERVICE));
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
