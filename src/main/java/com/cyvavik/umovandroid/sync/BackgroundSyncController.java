/*
 * A SyncController with no user interface: every progress and message callback is empty, so the
 * sync runs silently. It passes null sync options and handles a deprecated device only when its
 * context is an Activity. It uses the shared MediaSyncController with no processing dialog
 * attached.
 */
package com.cyvavik.umovandroid.sync;

import android.app.Activity;
import android.content.Context;

import com.cyvavik.umovandroid.action.ActionDeprecatedDeviceFlow;
import com.cyvavik.umovandroid.model.DeviceChangedStatus;
import com.cyvavik.umovandroid.model.SyncHeader;

public class BackgroundSyncController extends SyncController {

    public BackgroundSyncController(Context context, SyncHeader syncHeader, SyncListener syncListener) {
        // No processing dialog and null sync options are passed, since nothing here shows
        // progress.
        super(context, syncHeader, null, syncListener);
    }

    @Override
    protected void onStartSendingData() {

    }

    @Override
    protected void onRetryingConnection(boolean retrying) {

    }

    @Override
    protected void onSendingPackage(int packageNumber) {

    }

    @Override
    protected void onEnding() {

    }

    @Override
    protected void onExtractingData(int totalReadSize) {

    }

    @Override
    protected void onMessage(String message) {

    }

    @Override
    protected void onMessage(String title, String message, Runnable callback) {

    }

    @Override
    protected void onToastMessage(String message) {

    }

    @Override
    protected void onDeprecatedDeviceDetected(DeviceChangedStatus status) {
        // A context that is not an Activity cannot host the deprecated-device flow, so in that
        // case the status is ignored.
        if (this.context instanceof Activity) {
            ActionDeprecatedDeviceFlow deprecatedDeviceFlow = new ActionDeprecatedDeviceFlow((Activity) this.context, status.getMessage());
            deprecatedDeviceFlow.executeOnCurrentThread();
        }
    }

    @Override
    protected MediaSyncController createMediaSyncController() {
        // Unlike the foreground controller, no processing dialog is set on the shared media
        // controller, so media transfer shows no progress here.
        return MediaSyncController.getInstance(getContext());
    }
}
