package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.geoposition.ActivityGeoPositionRequesterMandatoryRetry;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;

/**
 * Third finalization step. When the activity requires GPS and no valid coordinate was captured
 * yet, a new capture is requested and awaited (processing dialog in retry mode). The fourth step
 * then handles the result, asking again or going on.
 */
public class ActionFinalizeActivityTask3CheckMandatoryGpsRetry extends LinkedAction {

	private GeoPositionHistoricalService geoPositionHistoricalService;

	public ActionFinalizeActivityTask3CheckMandatoryGpsRetry(Activity activity) {
		super(activity, true);
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
		this.geoPositionHistoricalService = new GeoPositionHistoricalService(activity);
	}

	@Override
	public void doAction() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		ActivityHistorical activityHistorical = taskExecutionManager.getCurrentActivityHistorical();
		ActivityTask activityTask = taskExecutionManager.getCurrentActivityTask();

		if (activityTask.isGpsMandatory() && !geoPositionHistoricalService.isGpsCompleteForActivity(activityHistorical)) {
			ActivityGeoPositionRequesterMandatoryRetry requester = new ActivityGeoPositionRequesterMandatoryRetry(getActivity(),
					taskExecutionManager.getCurrentTask(), activityHistorical, activityTask,
					taskExecutionManager.getCurrentActivityType(), getProcessingDialog());
			// The requester notifies itself when the capture succeeds or fails.
			synchronized (requester) {
				requester.requestGeoPosition();
				try {
					requester.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		getResult().setNextAction(new ActionFinalizeActivityTask4CheckOptionalGpsRetry(getActivity()));
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}
}
