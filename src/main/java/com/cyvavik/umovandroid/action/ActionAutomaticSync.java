/*
 * A sync action that passes the fixed code 19 to ActionSync. When progress display is off, it
 * returns no sync listener, so no progress is reported through one.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.sync.SyncListener;

public class ActionAutomaticSync extends ActionSync {

    private boolean canShowProgressDialog;

    public ActionAutomaticSync(Activity activity, boolean canShowProgressDialog, boolean checkDataMode, boolean checkConnection) {
        super(activity, canShowProgressDialog, 19, checkDataMode, checkConnection);
        this.canShowProgressDialog = canShowProgressDialog;
    }

    @Override
    protected SyncListener getSyncListener() {
        if (this.canShowProgressDialog) {
            return super.getSyncListener();
        }
        return null;

    }
}
