/*
 * Runs a chain of location checks before an activity task may proceed, and reports the outcome to
 * the subclass through onValidationSuccess or onValidationFailed. run() stops at the first check
 * that applies: no location capture needed, fake location detected, all providers off, a linear
 * distance expression that needs the GPS provider, or a tracking environment with GPS off.
 * Otherwise it asks GPSVerifierForActivityTaskExecution. The GPS-off prompts reuse this class's
 * own confirm handlers. A verifier refusal, or a Yes answer that opens location settings, ends
 * without calling either callback.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.geoposition.GPSVerifierForActivityTaskExecution;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.GeocoordinateCapturePolicyService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.ValueExpressionService;

public abstract class ActionVerifyGeoLocationProviders extends ActionBehavior {
	
	/**
	 * Null means the linear distance lookup has not run yet. After the first lookup it caches the
	 * answer, so the database is queried at most once per instance.
	 */
	private Boolean checkGPSForLinearDistanceExpressions;
	
	private ActivityTask activityTask;
	
	private SystemParameters systemParameters;
	
	private PhoneParametersService phoneParametersService;
	
	private GeocoordinateCapturePolicyService geocoordinateCapturePolicyService;
	
	public ActionVerifyGeoLocationProviders(Activity activity, ActivityTask activityTask) {
		super(activity, true);
		this.activityTask = activityTask;
		this.systemParameters = new SystemParametersService(activity).getSystemParameters();
		this.phoneParametersService = new PhoneParametersService(activity);
		this.geocoordinateCapturePolicyService = new GeocoordinateCapturePolicyService(activity);
	}

	@Override
	public void run() {

		// Location is needed if any of three holds: a tracking environment whose policy requires
		// capture, a task flagged to capture GPS, or a linear distance expression on the task.
		if (!this.willCollectGPS()){
			this.onValidationSuccess();
			return;
		}
		
		boolean mustCaptureGeocoordinate = this.geocoordinateCapturePolicyService.mustCaptureGeocoordinate();
		if (this.phoneParametersService.verifyIfFakeGPSCapturing(mustCaptureGeocoordinate)){
			
			// A separate dialog action, so that its Yes and No answers do not reach this class's
			// own confirm handlers. Both buttons fail the validation, and the disable button also
			// opens developer settings.
			ActionBehavior actionInformFakeGPSCapturing = new ActionBehavior(getActivity(), false) {
				
				@Override
				public void run() {
					showConfirmMessage(LanguageService.getValue(getActivity(), "gps.message.fakeGps"), LanguageService.getValue(getActivity(), "general.ok"), LanguageService.getValue(getActivity(), "general.disable"));
				}
				
				@Override
				public void onConfirmMessageYes() {
					onValidationFailed();
				}
				
				@Override
				public void onConfirmMessageNo() {
					
					onValidationFailed();
					
					goToApplicationDevelopmentSettings();
				}
				
			};
			this.executeProxyAction(actionInformFakeGPSCapturing);
			
			return;
		}
		
		if (this.isAllProvidersDisabled()){
			
			// The callback fails the validation first, then sends the user to location settings to
			// switch a provider on.
			showMessage(LanguageService.getValue(getActivity(), "gps.message.allProvidersIsDisabled"), new Runnable() {
				
				@Override
				public void run() {
					onValidationFailed();
					goToLocationSourceSettings();
				}
			}, false);
			
			return;
		}
		
		// Linear distance needs the GPS provider specifically, so network location alone is not
		// enough here. The answer is handled by onConfirmMessageYes and onConfirmMessageNo.
		if(this.mustCheckGPSForLinearDistanceValueExpression() && !this.isGPSProviderEnable()) {
			showConfirmMessage(LanguageService.getValue(getActivity(), "gps.message.isDisabled"));
			return;
		}

		if (this.systemParameters.environmentHasGpsTracking()){
			
			// The shared flag is set before the prompt is shown. Later runs skip this prompt while
			// the flag stays true, even if GPS is still off.
			if (!this.hasAskedGPSOnActivityMenu() && !this.isGPSProviderEnable()){
				TaskExecutionManager.setCheckGPSOnMenuAlreadyDone(true);
				showConfirmMessage(LanguageService.getValue(getActivity(), "gps.message.isDisabled"));
				return;
			}
		}
		
		// The verifier gets a snapshot of the GPS, network provider and connectivity states taken
		// at this moment.
		GPSVerifierForActivityTaskExecution gpsVerifierForActivityTaskExecution = new GPSVerifierForActivityTaskExecution(getActivity(), this.systemParameters, this.activityTask, this.phoneParametersService.isGPSEnabled(), this.phoneParametersService.isNetworkEnabled(), this.phoneParametersService.isConnectedOnNetwork());
		if (!gpsVerifierForActivityTaskExecution.activityCanBePerformed()){
			// On refusal only the message is set on the result, and neither validation callback is
			// invoked.
			getResult().setMessage(gpsVerifierForActivityTaskExecution.getMessage());
			return;
		}
		
		this.onValidationSuccess();
	}
	
	/** Verifica se a tarefa tem alguma expressão que calcula distância linear
	 */
	private boolean mustCheckGPSForLinearDistanceValueExpression(){

		// With a null task nothing is cached, so every call falls through to return false.
		if(this.checkGPSForLinearDistanceExpressions == null && this.activityTask != null) {
			ValueExpressionService valueExpressionService = new ValueExpressionService(this.getActivity());
			this.checkGPSForLinearDistanceExpressions = valueExpressionService.existsLinearDistanceValueExpression(this.activityTask.getId());
			return this.checkGPSForLinearDistanceExpressions;
		}
		
		return this.checkGPSForLinearDistanceExpressions != null ? this.checkGPSForLinearDistanceExpressions : Boolean.FALSE;
	}
	
	/**
	 * Opens location settings without calling either validation callback, so the action does not
	 * continue from here.
	 */
	@Override
	public void onConfirmMessageYes() {
		goToLocationSourceSettings();
	}
	
	/**
	 * Declining to enable GPS still lets the task go ahead.
	 */
	@Override
	public void onConfirmMessageNo() {
		onValidationSuccess();
	}
	
	private void goToApplicationDevelopmentSettings() {
		// The intent is built from a raw action string for the developer options screen, and
		// request code 0 is passed.
		Intent intent = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
		getActivity().startActivityForResult(intent, 0);
	}
	
	private void goToLocationSourceSettings() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		getActivity().startActivityForResult(intent, 0);
	}
	
	private boolean mustCheckGPSOnExecuteActivityTask(){
		return this.activityTask != null && this.activityTask.isCaptureGps();
	}
	
	private boolean willCollectGPS(){
		
		// For example, a task with isCaptureGps true needs location even when the environment has
		// no tracking.
		return (this.systemParameters.environmentHasGpsTracking() && this.geocoordinateCapturePolicyService.mustCaptureGeocoordinate()) 
		        || this.mustCheckGPSOnExecuteActivityTask()
		        || this.mustCheckGPSForLinearDistanceValueExpression();
	}
	
	private boolean isAllProvidersDisabled(){
		return !this.isGPSProviderEnable() && !this.isNetworkdProviderEnable();
	}
	
	private boolean isGPSProviderEnable(){
		return this.phoneParametersService.isGPSEnabled();
	}
	
	private boolean isNetworkdProviderEnable(){
		return this.phoneParametersService.isNetworkEnabled();
	}
	
	private boolean hasAskedGPSOnActivityMenu(){
		return TaskExecutionManager.isCheckGPSOnMenuAlreadyDone();
	}
	
	public ActivityTask getActivityTask() {
		return activityTask;
	}

	public void setActivityTask(ActivityTask activityTask) {
		this.activityTask = activityTask;
	}
	
	public abstract void onValidationFailed();
	public abstract void onValidationSuccess();
}
