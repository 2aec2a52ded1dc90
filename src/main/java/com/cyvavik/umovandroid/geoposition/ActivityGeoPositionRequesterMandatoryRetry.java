/*
 * Runs the activity-task position capture with the processing dialog in retry-without-cancel mode,
 * and wakes a thread waiting on this object's monitor when the capture ends. The failure and
 * coordinate callbacks first let the parent handle the result, then notify, so the woken thread
 * resumes only after that handling is done.
 */
package com.cyvavik.umovandroid.geoposition;

import android.content.Context;
import android.location.Location;

import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.view.ProcessingDialog;

public class ActivityGeoPositionRequesterMandatoryRetry extends ActivityTaskGeoPositionRequester {
	
	private ProcessingDialog processingDialog;

	public ActivityGeoPositionRequesterMandatoryRetry(Context context,
			Task task, ActivityHistorical activityHistorical,
			ActivityTask activityTask, ActivityType activityType, ProcessingDialog processingDialog) {
		super(context, task, activityHistorical, activityTask, activityType);
		this.processingDialog = processingDialog;
	}

	@Override
	public void requestGeoPosition() {
		// Set before the parent starts the capture, so the dialog is already in this mode when any
		// result callback runs.
		processingDialog.setMode(ProcessingDialog.MODE_GPS_CAPTURE_RETRY_WITHOUT_CANCEL);
		super.requestGeoPosition();
	}

	@Override
	protected void onFail(String message, Throwable throwable) {
		super.onFail(message, throwable);
		finishExecution();
	}

	@Override
	protected void onGetGeocoordinates(Location location, String provider,
			Integer hasGps, Integer gpsEnabled, Integer networkEnabled,
			String observation, long precision) {
		super.onGetGeocoordinates(location, provider, hasGps, gpsEnabled, networkEnabled, observation, precision);
		finishExecution();
	}

	private void finishExecution(){
		// notify must run while this object's monitor is held, or Java throws
		// IllegalMonitorStateException; it wakes one waiting thread.
		synchronized (this) {
			notify();
		}
	}
}
