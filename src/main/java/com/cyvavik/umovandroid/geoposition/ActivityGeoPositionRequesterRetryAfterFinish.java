/*
 * Captures a position for an activity that has already finished, within a time limit.
 * requestGeoPosition stores an ongoing position record carrying a localized retry message, then
 * starts the parent's capture, and onStartRequest arms a timer that cancels the request if it is
 * still running when the timeout expires. Each ending stops the timer: a precise fix fills in and
 * updates the record, an imprecise one deletes it, and a cancel or failure only clears its ongoing
 * flag.
 */
package com.cyvavik.umovandroid.geoposition;

import android.content.Context;
import android.location.Location;

import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.GeoPositionHistorical;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityGeoPositionRequesterRetryAfterFinish extends GeoPositionRequester {
	
	private Task task;
	private ActivityHistorical activityHistorical;
	private GeoPositionHistoricalService geoPositionHistoricalService;
	private GeoPositionHistorical geoPositionHistorical;
	private Context localContext;
	/**
	 * Read once in the constructor, so the timeout uses the parameters as they were when this
	 * requester was built.
	 */
	private SystemParameters currentSystemParameters;
	
	private TimerTask timerTask;
	private Timer timer;

	public ActivityGeoPositionRequesterRetryAfterFinish(Task task, ActivityHistorical activityHistorical, Context context){
		super(context);
		this.localContext = context;
		this.task = task;
		this.activityHistorical = activityHistorical;
		this.geoPositionHistoricalService = new GeoPositionHistoricalService(context);
		this.currentSystemParameters = new SystemParametersService(context).getSystemParameters();
	}
	
	private void createTimerTask(){
		// The previous task is cancelled first, so only one timeout task from this requester stays
		// scheduled.
		if(timerTask != null){
			timerTask.cancel();
		}
				
		// Cancels the request if it is still running when the timer expires
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if(isRequestOnGoing()){
					// The outer class is named because, inside the TimerTask, an unqualified
					// cancel() resolves to TimerTask.cancel, which the next line uses to stop this
					// task.
					ActivityGeoPositionRequesterRetryAfterFinish.this.cancel();
					cancel();
				}
			}
		};
	}
	
	@Override
	public void requestGeoPosition() {
		String shortMessage = LanguageService.getValue(localContext, "geoCoordinate.cantCaptureWithoutTime");
		String message = LanguageService.getValue(localContext, "geoCoordinate.retriesCount", activityHistorical.getGpsRetryCount());
			
		this.geoPositionHistorical = geoPositionHistoricalService.createNewHistorical(task, activityHistorical, 3);
		this.geoPositionHistorical.setOnGoing(true);
		this.geoPositionHistorical.setActivityComplete(true);
		this.geoPositionHistorical.setObservation(shortMessage + " " + message);
		
		// The record is persisted before the capture starts, so each later callback has a stored
		// record to update or delete.
		geoPositionHistoricalService.createAndUpdateDateAndHour(this.geoPositionHistorical);
		
		super.requestGeoPosition();
	}

	@Override
	protected void onStartRequest() {
		initTimer();
	}
	
	private void initTimer(){
		if(timer != null){
			// Timer.cancel ends the old timer's thread and discards its pending task, so
			// restarting leaves only one timer running.
			timer.cancel();
		}
		timer = new Timer();
		createTimerTask();
		// The delay is in milliseconds: a setting of 30 seconds schedules the check 30000 ms after
		// the request starts.
		timer.schedule(timerTask, currentSystemParameters.getGpsRetryAfterFinishActivityTimeInSeconds() * 1000);
	}
	
	@Override
	public void onCanceled() {
		this.geoPositionHistorical.setOnGoing(false);
		this.geoPositionHistoricalService.update(this.geoPositionHistorical);

		if (timerTask != null){
			timerTask.cancel();
		}
		if (timer != null){
			timer.cancel();
		}
	}

	@Override
	protected void onFail(String error, Throwable throwable) {
		this.geoPositionHistorical.setOnGoing(false);
		this.geoPositionHistoricalService.update(this.geoPositionHistorical);

		if (timerTask != null){
			timerTask.cancel();
		}
		if (timer != null){
			timer.cancel();
		}
	}

	@Override
	protected void onGetGeocoordinates(Location location, String provider, Integer hasGps, Integer gpsEnabled, Integer networkEnabled, String observation, long precision) {
		try{
			if(super.geocoordinateHasMinimalPrecision(precision)) {
				this.geoPositionHistorical.setLatitude(location.getLatitude());
				this.geoPositionHistorical.setLongitude(location.getLongitude());
				this.geoPositionHistorical.setObservation(observation);
				this.geoPositionHistorical.setOnGoing(false);
				this.geoPositionHistorical.setProvider(provider);
				this.geoPositionHistorical.setHasGPS(hasGps);
				this.geoPositionHistorical.setGpsEnabled(gpsEnabled);
				this.geoPositionHistorical.setNetworkEnabled(networkEnabled);
				this.geoPositionHistorical.setPrecision(precision);
				this.geoPositionHistoricalService.update(this.geoPositionHistorical);
			}
			else {
				// The record created in requestGeoPosition is removed, so a fix below the
				// precision limit leaves no stored position.
				this.geoPositionHistoricalService.delete(this.geoPositionHistorical);
			}
		} finally {
			// Runs in finally, so the timer stops even when update or delete throws.
			if (this.timerTask != null){
				this.timerTask.cancel();
			}
			if (this.timer != null){
				this.timer.cancel();
			}
		}
	}
}
