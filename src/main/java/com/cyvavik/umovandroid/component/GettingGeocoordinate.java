/*
 * Captures one device location for an activity and reports it through a
 * GeocoordinateCaptureCallback. getGeocoordinate may reuse the agent's stored coordinates while
 * they are fresh; otherwise it uses Google Play Services or the Android LocationManager. On the
 * native path the first attempt uses the accuracy mode chosen by a feature toggle and is bounded
 * by a timer. A failure (no provider, a SecurityException, a timeout or an invalid fix) goes to
 * unsuccessfullyFinish, which retries once in the other mode with mustStopAttempts set. A success
 * stops updates, rejects mock locations, stores the coordinates on the agent and reports them.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.googlePlayServices.GettingGeocoordinateFromGooglePlayServices;
import com.cyvavik.umovandroid.util.GPSUtils;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.util.ValidateUtils;

import java.util.Timer;
import java.util.TimerTask;

public class GettingGeocoordinate implements LocationListener {

	
	private LocationManager locationManager;
	private Activity activity;
	private Timer timer;
	/**
	 * False during the first attempt and true during the retry; success and error both reset it to
	 * false.
	 */
	private boolean mustStopAttempts;
	private int timeOutMillis;
	private SystemParameters systemParameters;
	private FeatureToggle featureToggle;
	private GeocoordinateCaptureCallback captureCallback;
	private PhoneParametersService phoneParametersService;
	private AgentService agentService;
	private UMovUtils uMovUtils;
	
	public GettingGeocoordinate(Activity activity, GeocoordinateCaptureCallback callback) {
		this.activity = activity;
		this.captureCallback = callback;
		systemParameters = new SystemParametersService(activity).getSystemParameters();
		// The system parameter is in seconds, so 30 becomes 30000 ms. A value of zero or less
		// means startTimer schedules nothing.
		timeOutMillis = systemParameters.getTimeOutGps() * 1000;
		featureToggle = new FeatureToggleService().getFeatureToggle();
		phoneParametersService = new PhoneParametersService(activity);
		
		agentService = new AgentService(activity);
		uMovUtils = new UMovUtils(activity);
		
	}
	
	/**
	 * Each attempt gets a fresh Timer, since a cancelled Timer cannot schedule again.
	 */
	private void startLocationUpdates(boolean isHighAccurancy) {
		onCaptureProgress();
		
		timer = new Timer();
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Started before the request, so an attempt that fails at once cancels this timer
		// instead of leaving a cancelled one to schedule on.
		startTimer();
		
		if (isHighAccurancy) {
			getGeocoordinatesWithHighAccuracy();
		} else {
			getGeocoordinatesWithoutHighAccuracy();
		}
	}
	
	
	/**
	 * Returns true when no check is asked for, or when the agent's last capture is older than the
	 * configured minutes; false means the stored coordinates are reused.
	 */
	private boolean mustGetGeocoordinates(boolean checkLastSuccessfulCapture) {
		if (checkLastSuccessfulCapture) {
			Agent currentAgent = agentService.getCurrentAgent();
			
			if (uMovUtils.isExpiredDateAndTime(currentAgent.getLastDateAndTimeGeocoordinatesCapture(), systemParameters.getLastGecoordinatesTimeToLiveInMinutes())) {
				return true;
			}
		} else {
			return true;
		}	
		
		return false;
	}
	
	public void getGeocoordinate(boolean checkLastSuccessfulCapture) {
		
		if (mustGetGeocoordinates(checkLastSuccessfulCapture)) {
			if (ValidateUtils.instance.checkGetGeocoordinatesFromGooglePlayServicesOnSectionFieldsAndOnStartActivityTask(activity, featureToggle)) {
				loadGeocoordinatesFromGooglePlayServices();
			} else {
				loadGeocoordinatesFromAndroidNativeApi();
			}
		} else {
			// The reuse path parses the stored latitude and longitude strings into a Location with
			// an empty provider name. It skips the mock check and does not update the agent.
			Agent currentAgent = agentService.getCurrentAgent();
			
			Location location = new Location("");
			location.setLatitude(Double.parseDouble(currentAgent.getLastCapturedLatitude()));
			location.setLongitude(Double.parseDouble(currentAgent.getLastCapturedLongitude()));
			
			captureCallback.onCaptureSuccess(location);
			
		}
	}
	
	/**
	 * With the toggle on, the first attempt is low accuracy; with it off, high accuracy. The retry
	 * in unsuccessfullyFinish uses the opposite mode.
	 */
	public void loadGeocoordinatesFromAndroidNativeApi() {
		if (featureToggle.isEnableFirstTryingGpsFieldsWithoutHighAccuracy()) {
			startLocationUpdates(false);	
		} else {
			startLocationUpdates(true);
		}
	}
	
	public void loadGeocoordinatesFromGooglePlayServices() {
		// Success, progress and error are forwarded to this class's handlers, so the mock check
		// and agent update still run; fake-GPS notices from the service are dropped here.
		GettingGeocoordinateFromGooglePlayServices gettingGeocoordinateFromGpsService = new GettingGeocoordinateFromGooglePlayServices(activity, new GeocoordinateCaptureCallback() {
			
			@Override
			public void onCaptureUsingFakeGps() {
			}
			
			@Override
			public void onCaptureSuccess(Location location) {
				GettingGeocoordinate.this.onCaptureSuccess(location);
				
			}
			
			@Override
			public void onCaptureProgress() {
				GettingGeocoordinate.this.onCaptureProgress();
			}
			
			@Override
			public void onCaptureError() {
				GettingGeocoordinate.this.onCaptureError();
			}
		});
		
		gettingGeocoordinateFromGpsService.loadGeocoordinates();
	}
	
	/**
	 * Registers this listener with both the GPS and network providers, with zero minimum time and
	 * distance and callbacks on the main looper, so whichever fix arrives first ends the attempt.
	 */
	private void getGeocoordinatesWithoutHighAccuracy() {
		try {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());		
			
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this, Looper.getMainLooper());
			
		} catch (SecurityException sex) {
			sex.printStackTrace();
			unsuccessfullyFinish();	
		}		
	}
	
	/**
	 * High accuracy uses the single provider chosen by GPSUtils; an empty or null result counts as
	 * a failed attempt.
	 */
	private void getGeocoordinatesWithHighAccuracy() {
		GPSUtils gpsUtils = new GPSUtils(activity, locationManager);
		
		String bestProvider = gpsUtils.getBestProviderForHighAccuracy();
		
		if (TextUtils.isEmpty(bestProvider)) {
			unsuccessfullyFinish();
		} else {
			try {
				locationManager.requestLocationUpdates(bestProvider, 0, 0, this, Looper.getMainLooper());
			} catch (SecurityException sex) {
				sex.printStackTrace();
				unsuccessfullyFinish();
			}			
		}		
	}
	
	/**
	 * Treats a fix as invalid when either coordinate is exactly 0, for example latitude 0.0 with
	 * longitude -51.2.
	 */
	private boolean hasCoordinates(Location location) {
		if (location == null) {
			return false;
		} else if (location.getLatitude() == 0 || location.getLongitude() == 0) {
			return false;
		}
		
		return true;
	}
	
	
	
	
	private void onCaptureProgress() {
		captureCallback.onCaptureProgress();
	}
	
	private void onCaptureError() {
		stopRequestGeoPositionAndCancelTimer();
		
		mustStopAttempts = false;
		
		captureCallback.onCaptureError();
	}	

	
	private void onCaptureSuccess(Location location) {
		// Updates are stopped first, so no further fixes arrive. A mock location triggers
		// onCaptureUsingFakeGps and nothing is stored on the agent.
		stopRequestGeoPositionAndCancelTimer();
		mustStopAttempts = false;
		
		if (ValidateUtils.instance.isUsingMockLocation(location, phoneParametersService)) {
			captureCallback.onCaptureUsingFakeGps();
		} else {			
			agentService.updateLastCapturedGeocoordinatesOnAgent(location, new UMovUtils(activity));
			
			captureCallback.onCaptureSuccess(location);	
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// An invalid fix during the retry reports an error; during the first attempt it starts the
		// retry.
		if (hasCoordinates(location)) {
			onCaptureSuccess(location);			
		} else {
			if (mustStopAttempts) {
				onCaptureError();
			} else {
				unsuccessfullyFinish();
			}				
		}
	}

	
	private void startTimer() {
		if (timeOutMillis > 0) {
			
			// The task runs on the Timer's background thread, while unsuccessfullyFinish posts the
			// retry to the main looper.
			TimerTask timerTask = new TimerTask() {
				
				@Override
				public void run() {
					unsuccessfullyFinish();
				}
			};
			
			timer.schedule(timerTask, timeOutMillis);
		}
	}
	
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	
	// The first failure retries once with the other accuracy mode; a second failure reports an error
	private synchronized void unsuccessfullyFinish() {
		if (mustStopAttempts) {
			onCaptureError();
		} else {
			// The current requests and timer are stopped before the retry is posted, so the first
			// attempt's listener and timeout are no longer active.
			stopRequestGeoPositionAndCancelTimer();
			Handler handler = new Handler(Looper.getMainLooper());
			 
			handler.post(new Runnable() {
			     public void run() {
			    	// Set before restarting, so any failure of the retry reaches onCaptureError.
			    	GettingGeocoordinate.this.mustStopAttempts = true;
			    	if (featureToggle.isEnableFirstTryingGpsFieldsWithoutHighAccuracy()) {
			    		startLocationUpdates(true);
			    	} else {
			    		startLocationUpdates(false);
			    	}	
			     }
			 });
		}						
	}
	
	/**
	 * Can be called before any attempt has started, because both fields are checked for null.
	 */
	public void stopRequestGeoPositionAndCancelTimer() {
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(this);
			} catch (SecurityException sex) {
				sex.printStackTrace();
			}
		}
		if (timer != null) {
			timer.cancel();
		}
	}
	
	/**
	 * Setting this to true before getGeocoordinate makes the first failure report an error without
	 * a retry.
	 */
	public void setMustStopAttempts(boolean mustStopAttempts) {
		this.mustStopAttempts = mustStopAttempts;
	}
	
}
