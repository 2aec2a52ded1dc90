/*
 * Closes the GPS test processing dialog if it is still open. The dismissal is posted to the UI
 * thread, and no intent or next action is set.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.view.ProcessingDialog;

/**
 * Back key on the GPS test dialog of the login tests: closes the dialog.
 */
public class ActionGPSTestCancel extends LinkedAction {

    private ProcessingDialog gpsTestProcessingDialog;

    public ActionGPSTestCancel(Activity activity, ProcessingDialog gpsTestProcessingDialog) {
        super(activity, false);
        this.gpsTestProcessingDialog = gpsTestProcessingDialog;
    }

    @Override
    public void doAction() {
        // Android views may only be changed on the UI thread, so the dialog calls are posted
        // there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The isShowing check means a dialog that is already closed, for example after a
                // second back press, is left as it is.
                if (gpsTestProcessingDialog.isShowing()) {
                    gpsTestProcessingDialog.dismiss();
                }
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
