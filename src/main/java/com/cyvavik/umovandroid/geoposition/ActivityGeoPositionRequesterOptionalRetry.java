/*
 * Runs the activity-task position capture with the processing dialog in cancellable retry mode,
 * and reports the outcome to a thread blocked on this object's monitor. A failure, a user cancel
 * or a coordinate result sets success, then notifyBlockedThread marks finished and wakes the
 * waiter, which reads isFinished and isSuccess.
 */
package com.cyvavik.umovandroid.geoposition;

import android.content.Context;
import android.location.Location;

import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.view.ProcessingDialog;

public class ActivityGeoPositionRequesterOptionalRetry extends ActivityTaskGeoPositionRequester {
	
	private ProcessingDialog processingDialog;

	private boolean success;

	private boolean finished;

	public ActivityGeoPositionRequesterOptionalRetry(Context context,
			Task task, ActivityHistorical activityHistorical,
			ActivityTask activityTask, ActivityType activityType, ProcessingDialog processingDialog) {
		super(context, task, activityHistorical, activityTask, activityType);
		this.processingDialog = processingDialog;
	}
	
	public boolean isSuccess() {
		return success;
	}

	/**
	 * Read under this object's monitor, so a result reported before the other thread waits is
	 * not missed.
	 */
	public boolean isFinished() {
		return finished;
	}

	@Override
	public void requestGeoPosition() {
		processingDialog.setGeoPositionRequester(this);
		processingDialog.setMode(ProcessingDialog.MODE_GPS_CAPTURE_RETRY);
		super.requestGeoPosition();
	}

	@Override
	protected void onFail(String message, Throwable throwable) {
		super.onFail(message, throwable);
		success = false;
		notifyBlockedThread();
	}

	@Override
	public void onCanceled() {
		// Sets the inherited canceled flag before the parent's cleanup and the wake-up, so it is
		// already true when the waiting thread resumes.
		canceled = true;
		super.onCanceled();
		success = false;
		notifyBlockedThread();
	}

	@Override
	protected void onGetGeocoordinates(Location location, String provider,
			Integer hasGps, Integer gpsEnabled, Integer networkEnabled,
			String observation, long precision) {
		// Decided before the parent runs: a fix that fails the precision check leaves success
		// false, and the parent then records nothing.
		if(super.geocoordinateHasMinimalPrecision(precision)) {
			success = true;
		} else {
			success = false;
		}
		
		// A failure to save the position goes through onFail, which sets success back to false.
		super.onGetGeocoordinates(location, provider, hasGps, gpsEnabled, networkEnabled, observation, precision);
		notifyBlockedThread();
	}

	
	private void notifyBlockedThread(){
		synchronized (this) {
			// finished is written in the same synchronized block as notify, so it stays true for a
			// thread that only starts waiting afterwards.
			finished = true;
			notify();
		}
	}
}
