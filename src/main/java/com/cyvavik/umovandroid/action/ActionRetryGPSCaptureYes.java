/*
 * Handles the user choosing to retry GPS capture for the current activity. When constructed, it
 * takes the current task, activity task, activity type and activity historical from the
 * TaskExecutionManager singleton. doAction bumps the historical's retry counter. When the service
 * says a position must be captured at activity start, doAction deletes the earlier coordinates,
 * starts a new request and blocks until the request finishes. The result then picks the next
 * action: a time-settings message or the pre-finalize step on success, and the optional-retry
 * check on failure. When no position is required, no next action is set.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.geoposition.ActivityGeoPositionRequesterOptionalRetry;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;
import com.cyvavik.umovandroid.service.PhoneParametersService;

public class ActionRetryGPSCaptureYes extends LinkedAction {

    private ActivityHistorical currentActivityHistorical;
    private ActivityGeoPositionRequesterOptionalRetry activityGeoPositionRequesterOptionalRetry;
    private Task currentTask;
    private ActivityTask activityTask;
    private ActivityType activityType;
    private GeoPositionHistoricalService geoPositionHistoricalService;

    public ActionRetryGPSCaptureYes(Activity activity) {
        super(activity, false);
        geoPositionHistoricalService = new GeoPositionHistoricalService(activity);

        // Read once at construction, so changes the manager makes to its current task afterwards
        // are not seen by doAction.
        currentTask = TaskExecutionManager.getInstance().getCurrentTask();
        activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
        activityType = TaskExecutionManager.getInstance().getCurrentActivityType();
        currentActivityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();
    }

    @Override
    public void doAction() {
        // Built anew on each run with the processing dialog; the requester holds the result and is
        // also the monitor waited on below.
        activityGeoPositionRequesterOptionalRetry = new ActivityGeoPositionRequesterOptionalRetry(getActivity(), currentTask, currentActivityHistorical, activityTask, activityType, getProcessingDialog());

        // Counted before the check below, so the count rises even when no new capture is
        // requested.
        increaseRetryCount(currentActivityHistorical);

        if (geoPositionHistoricalService.mustRequestGeoPositionWhenActivityTaskStarts(currentActivityHistorical)) {
            // The activity's existing coordinates are cancelled and deleted before the new request
            // starts.
            geoPositionHistoricalService.cancelAndDeleteGeocoordinatesFromActivity(currentActivityHistorical);
            activityGeoPositionRequesterOptionalRetry.requestGeoPosition();
            // Blocks until the requester has reported its result, even one reported before this
            // thread got here; an interruption is only printed and execution falls through to
            // isSuccess.
            synchronized (activityGeoPositionRequesterOptionalRetry) {
                try {
                    while (!activityGeoPositionRequesterOptionalRetry.isFinished()) {
                        activityGeoPositionRequesterOptionalRetry.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (activityGeoPositionRequesterOptionalRetry.isSuccess()) {
                PhoneParametersService phoneParametersService = new PhoneParametersService(getActivity());
                // When the phone parameters require automatic time zone and date/time settings,
                // that message comes next; otherwise flow moves to ECA execution before the
                // activity is finalized.
                if (phoneParametersService.mustAllowAutomaticTimeZoneAndDateAndTimeAndroidSettings()) {
                    getResult().setNextAction(new ActionShowAutomaticTimeZoneAndDateAndTimeMessage(getActivity()));
                } else {
                    getResult().setNextAction(new ActionExecuteEcaBeforeFinalizeActivity(getActivity()));
                }
            } else {
                // Covers a failed capture and an interrupted wait alike, since both end up here
                // when isSuccess is false.
                getResult().setNextAction(new ActionFinalizeActivityTask4CheckOptionalGpsRetry(getActivity()));
            }
        }
    }

    /**
     * Reads, increments and writes back the count on the given object; for example, 2 becomes 3.
     */
    private void increaseRetryCount(ActivityHistorical activityHistorical) {
        int retryCount = activityHistorical.getGpsRetryCount();
        activityHistorical.setGpsRetryCount(++retryCount);
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void saveStateForRestore() {

    }
}
