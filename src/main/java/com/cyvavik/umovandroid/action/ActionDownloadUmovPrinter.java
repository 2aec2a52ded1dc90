/*
 * Reads the printer app's download address from the system parameters and chains to
 * ActionConfirmDownloadApk with the UMOV_PRINTER download type.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.ApplicationDownloadType;

/**
 * Offers the download of the printer app used to print the data check.
 */
public class ActionDownloadUmovPrinter extends LinkedAction {


    public ActionDownloadUmovPrinter(Activity activity) {
        super(activity);
    }

    @Override
    public void doAction() {
        // The address is looked up each time the action runs, not when the action is built.
        String url = new SystemParametersService(getActivity()).getSystemParameters().getUrlToDownloadUmovPrinterApk();
        // The display name and the type both come from the same enum constant, so they always
        // match.
        getResult().setNextAction(new ActionConfirmDownloadApk(getActivity(), url, ApplicationDownloadType.UMOV_PRINTER.getName(), ApplicationDownloadType.UMOV_PRINTER));
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
