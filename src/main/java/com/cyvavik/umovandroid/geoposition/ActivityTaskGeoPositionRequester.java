/*
 * Captures a position at an activity-task step and stores it as a position record. A static list
 * tracks the requesters whose capture is still ongoing, so they can be cancelled by activity
 * history or all at once. requestGeoPosition chooses between a Google Play Services capture and
 * the parent's provider-based capture according to a feature check, and both paths end in
 * onGetGeocoordinates or onFail. A requester joins the list in onStartRequest and leaves it on
 * cancel, on failure, or once a precise fix is saved.
 */
package com.cyvavik.umovandroid.geoposition;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.component.GeocoordinateCaptureCallback;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.GeoPositionHistorical;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.TraveledDistanceService;
import com.cyvavik.umovandroid.service.googlePlayServices.GettingGeocoordinateFromGooglePlayServices;
import com.cyvavik.umovandroid.util.ValidateUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityTaskGeoPositionRequester extends GeoPositionRequester {

	private Task task;
	private ActivityHistorical activityHistorical;
	private ActivityTask activityTask;
	private ActivityType activityType;
	private GeoPositionHistoricalService geoPositionHistoricalService;

	/**
	 * Holds each ongoing requester at most once, from onStartRequest until it is cancelled, fails
	 * or saves a precise fix.
	 */
	private static List<ActivityTaskGeoPositionRequester> requesters = new ArrayList<ActivityTaskGeoPositionRequester>();

	public synchronized static void cancelRequesterByActivityHistory(ActivityHistorical activityHistorical) {
		for (int i = 0; i < requesters.size(); i++) {
			ActivityTaskGeoPositionRequester r = requesters.get(i);

			// Identifiers are compared ignoring case, so "AB1" and "ab1" match the same history.
			if (r.activityHistorical.getIdentifier().equalsIgnoreCase(activityHistorical.getIdentifier())) {
				r.cancel();
				// The decrement keeps the index on the element that slides into position i when
				// cancel removes r from the list, as onCanceled does through setAsOnGoing(false).
				i--;
			}
		}
	}

	public synchronized static void cancelAllRequester() {
		// Always cancels the head of the list and relies on each cancel removing its requester, so
		// the list shrinks until it is empty.
		while (requesters.size() > 0) {
			requesters.get(0).cancel();
		}
	}

	public ActivityTaskGeoPositionRequester(Context context, Task task, ActivityHistorical activityHistorical, ActivityTask activityTask, ActivityType activityType) {
		super(context);
		this.task = task;
		this.activityHistorical = activityHistorical;
		this.activityTask = activityTask;
		this.activityType = activityType;
		this.geoPositionHistoricalService = new GeoPositionHistoricalService(context);
	}

	@Override
	public void requestGeoPosition() {
		FeatureToggle featureToggle = new FeatureToggleService(context).getFeatureToggle();
		boolean getGeocoordinatesFromGooglePlayServicesOnSectionFieldsAndOnStartActivityTaskEnabled =
				ValidateUtils.instance
						.checkGetGeocoordinatesFromGooglePlayServicesOnSectionFieldsAndOnStartActivityTask(context, featureToggle);

		if(getGeocoordinatesFromGooglePlayServicesOnSectionFieldsAndOnStartActivityTaskEnabled){
			loadGeocoordinatesFromGooglePlayServices();
		} else {
			super.requestGeoPosition();
		}
	}

	private void loadGeocoordinatesFromGooglePlayServices(){
		GeocoordinateCaptureCallback callback = new GeocoordinateCaptureCallback() {

			@Override
			public void onCaptureSuccess(Location location) {
				// Precision is the rounded accuracy, so 12.6 becomes 13. The observation is empty,
				// so the stored record gets only the execution label or the mock-location label.
				ActivityTaskGeoPositionRequester.this.onGetGeocoordinates(location, "Google Play Services", hasGPS(), isGPSEnabled(), isNetworkEnabled(), "", Math.round(location.getAccuracy()));
			}

			// Progress and fake-GPS notices are ignored here; a mock location is checked again in
			// onGetGeocoordinates.
			@Override
			public void onCaptureProgress() {

			}

			@Override
			public void onCaptureUsingFakeGps() {

			}

			@Override
			public void onCaptureError() {
				// This callback carries no message or cause, so the failure is reported with an
				// empty message and a null throwable.
				ActivityTaskGeoPositionRequester.this.onFail("", null);
			}

		};

		GettingGeocoordinateFromGooglePlayServices geocoordinateFromGooglePlayServices =
				new GettingGeocoordinateFromGooglePlayServices(context, callback);

		geocoordinateFromGooglePlayServices.loadGeocoordinates();
	}

	@Override
	protected void onStartRequest() {
		this.setAsOnGoing(true);
	}

	@Override
	protected void onGetGeocoordinates(Location location, String provider, Integer hasGps, Integer gpsEnabled, Integer networkEnabled, String observation, long precision) {
		try {
			// A fix that fails the precision check saves nothing and leaves this requester in the
			// ongoing list.
			if (super.geocoordinateHasMinimalPrecision(precision)) {
				GeoPositionHistorical geoPositionHistorical = geoPositionHistoricalService.createNewHistorical(task, activityHistorical, 3);
				geoPositionHistorical.setLatitude(location.getLatitude());
				geoPositionHistorical.setLongitude(location.getLongitude());

				boolean isUsingFakeGPS = ValidateUtils.instance.isUsingMockLocation(location, new PhoneParametersService(getContext()));
				String activityExecution = context.getResources().getString(R.string.activityExecution);
				String mockLocation = context.getResources().getString(R.string.mockLocation);

				// An empty observation becomes the label alone; otherwise the label is appended,
				// so "indoor" becomes "indoor - " followed by the mock-location or
				// activity-execution text.
				if(TextUtils.isEmpty(observation)){
					geoPositionHistorical.setObservation(isUsingFakeGPS ? mockLocation : activityExecution);
				} else {
					geoPositionHistorical.setObservation(isUsingFakeGPS ? observation + " - " + mockLocation : observation + " - " + activityExecution);
				}

				// A mock location replaces the reported provider name.
				geoPositionHistorical.setProvider(isUsingFakeGPS ? "Fake GPS" : provider);
				geoPositionHistorical.setOnGoing(false);
				geoPositionHistorical.setHasGPS(hasGps);
				geoPositionHistorical.setGpsEnabled(gpsEnabled);
				geoPositionHistorical.setNetworkEnabled(networkEnabled);
				geoPositionHistorical.setPrecision(precision);

				// The traveled-distance service receives the record before it is saved.
				TraveledDistanceService.getInstance(getContext()).onGetGeocoordinatesFromActivityTask(activityType, activityTask, activityHistorical, geoPositionHistorical);
				geoPositionHistoricalService.createAndUpdateDateAndHour(geoPositionHistorical);

				setAsOnGoing(false);
			}
		} catch (Throwable throwable) {
			// Se falhar dentro de uma tarefa, a requisição termina como falha
			onFail(throwable.getMessage() == null ? "" : throwable.getMessage(), throwable);
		}
	}

	@Override
	public void onCanceled() {
		this.setAsOnGoing(false);
	}

	@Override
	protected void onFail(String error, Throwable throwable) {
		this.setAsOnGoing(false);
	}

	private void setAsOnGoing(boolean isOnGoing) {
		if (isOnGoing) {
			if (!requesters.contains(this)) {
				requesters.add(this);
			}
		} else {
			// List.remove on a requester that is not in the list changes nothing, so repeated
			// cancel or fail calls have no further effect.
			requesters.remove(this);
		}
	}
}
