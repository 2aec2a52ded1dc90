/*
 * Closes the current screen by flagging the result to finish its activity, optionally requesting
 * garbage collection first; the one-argument constructor skips that request.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

public class ActionBack extends LinkedAction {

    private boolean callSystemGc;

    public ActionBack(Activity pActivity, boolean pCallSystemGc) {
        super(pActivity, false);

        this.callSystemGc = pCallSystemGc;
    }

    public ActionBack(Activity pActivity) {
        this(pActivity, false);
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void doAction() {
        if (callSystemGc) {
            System.gc();
        }

        getResult().setFinishActivity(true);
    }

    @Override
    public void saveStateForRestore() {

    }

}
