/*
 * Decides whether an activity task may start, given the configured location provider type and the
 * GPS, network-provider and connectivity states passed in by the caller. activityCanBePerformed
 * runs its checks in a fixed order, stops at the first failure and stores the matching localized
 * message for getMessage. Tasks that do not capture GPS, and cases where the Play Services feature
 * toggle is set, pass without any provider check.
 */
package com.cyvavik.umovandroid.geoposition;

import android.content.Context;

import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.type.GPSProviderType;

public class GPSVerifierForActivityTaskExecution {

	private Context context;
	private SystemParameters systemParameters;
	private ActivityTask activityTask;
	/**
	 * Written only when a check fails and never cleared, so it is meaningful only after
	 * activityCanBePerformed has returned false.
	 */
	private String message;
	private boolean gpsEnabled;
	private boolean networkEnabled;
	private boolean networkConnected;
	private String gpsDisabledMessage;
	private String allProvidersDisabledMessage;
	private String gpsMandatoryMessage;
	private String networkMandatoryMessage;
	private String verifyConnectedNetworkMessage;
	
	public GPSVerifierForActivityTaskExecution(Context context, SystemParameters systemParameters, ActivityTask activityTask, boolean gpsEnabled, boolean networkEnabled, boolean networkConnected) {
		this.context = context;
		this.systemParameters = systemParameters;
		this.activityTask = activityTask;
		this.gpsEnabled = gpsEnabled;
		this.networkEnabled = networkEnabled;
		this.networkConnected = networkConnected;
		
		// The messages are resolved once here, in the language active when the verifier is built.
		this.gpsDisabledMessage = LanguageService.getValue(context, "gps.message.isDisabled");
		this.allProvidersDisabledMessage = LanguageService.getValue(context, "gps.message.allProvidersIsDisabled");
		this.gpsMandatoryMessage = LanguageService.getValue(context, "gps.message.gpsProviderIsMandatory");
		this.networkMandatoryMessage = LanguageService.getValue(context, "gps.message.networkProviderIsMandatory");
		this.verifyConnectedNetworkMessage = LanguageService.getValue(context, "gps.message.verifyConnectedNetworkMessage");
	}

	public boolean activityCanBePerformed() {
		if (!this.mustCaptureGPS()){
			return true;
		}
		
		FeatureToggle featureToggle = new FeatureToggleService(context).getFeatureToggle();
		if(featureToggle.isGetGeocoordinatesFromGooglePlayServicesOnSectionFieldsAndOnStartActivityTask())
			return true;
		
		if (this.isOnlyGPSProvider() && !this.gpsEnabled) {
			this.message = gpsMandatoryMessage;

			return false;
		}

		if (this.isOnlyNetworkProvider() && !this.networkEnabled) {
			this.message = networkMandatoryMessage;

			return false;
		}

		// With only the network provider, an enabled provider still fails when no network is
		// connected.
		if (this.isOnlyNetworkProvider() && this.networkEnabled && !this.networkConnected) {
			this.message = verifyConnectedNetworkMessage;

			return false;
		}

		if (this.isNetworkAndGPSProviderSimultaneously() || isBeforeGPSAndAfterNetworkGPSProvider()) {
			// For the combined provider types, one usable source is enough. With gpsEnabled false,
			// networkEnabled true and networkConnected false the check fails, while gpsEnabled
			// true passes whatever the network state.
			if ( !(this.networkEnabled && this.networkConnected) && !this.gpsEnabled) {
				this.message = allProvidersDisabledMessage;

				return false;
			}
		}

		// Provider types other than the four checked above reach this line and are allowed.
		return true;
	}

	private boolean isOnlyGPSProvider(){
		return this.systemParameters.getGpsProviderType().equals(GPSProviderType.GPS_PROVIDER_TYPE_ONLY_GPS);
	}
	
	private boolean isOnlyNetworkProvider(){
		return this.systemParameters.getGpsProviderType().equals(GPSProviderType.GPS_PROVIDER_TYPE_ONLY_NETWORK);
	}
	
	private boolean isNetworkAndGPSProviderSimultaneously(){
		return this.systemParameters.getGpsProviderType().equals(GPSProviderType.GPS_PROVIDER_TYPE_GPS_AND_NETWORK_SIMULTANEOUSLY);
	}
	
	private boolean isBeforeGPSAndAfterNetworkGPSProvider(){
		return this.systemParameters.getGpsProviderType().equals(GPSProviderType.GPS_PROVIDER_TYPE_BEFORE_GPS_AFTER_NETWORK);
	}

	private boolean mustCaptureGPS(){
		// A null task means no capture is required.
		return this.activityTask != null && this.activityTask.isCaptureGps();
	}
	
	public String getMessage() {
		return message;
	}
}
