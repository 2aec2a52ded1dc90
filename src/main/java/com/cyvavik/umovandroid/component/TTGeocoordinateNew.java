/*
 * Drives a form field that captures the device's latitude and longitude and shows them as
 * "lat,lon" text. A click, or the CURRENT_GEOPOSITION expression at view creation, asks
 * GettingGeocoordinate for a fix. The result comes back through onCaptureProgress,
 * onCaptureSuccess, onCaptureError and onCaptureUsingFakeGps, which update answerValue and switch
 * the view between capture buttons, progress with a message, and accessory buttons for map and
 * reload. A failed or too imprecise fix is retried once with the other location provider when the
 * feature toggle allows it. Only currentGeoposition goes into a Parcel.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.util.UMovUtils;

public class TTGeocoordinateNew extends TTComponent implements View.OnClickListener, GeocoordinateCaptureCallback{

	/**
	 * Holds the answer as "latitude,longitude" text, or null after a cancel or a failed capture;
	 * it is read through validateAnswer.
	 */
	private String answerValue;
	private Activity activity;
	private ImageButton getGeocoordinateButton;
	private ProgressBar progressBar;
	private TextView messageText;
	private ImageButton cancelButton;
	private GettingGeocoordinate gettingGeocoordinate;
	private TextView coordinateText;
	private TextView geolocationText;
	private ImageButton seeOnMapButton;
	private ImageButton reloadCoordinateButton;//re-get button
	private RelativeLayout primitiveButtonsContainer;
	private LinearLayout accessoryButtonsContainer;
	/**
	 * True while the single fallback attempt with the second provider runs. It blocks a second
	 * retry and picks the provider suffix shown next to the answer. It is reset on success, on
	 * final failure and on cancel.
	 */
	private boolean usingAnotherProvider;
	/**
	 * Set when the field's expression is CURRENT_GEOPOSITION, so that createView starts a capture
	 * at once instead of waiting for a click.
	 */
	private boolean currentGeoposition;
	/**
	 * Read once in the constructor, so this instance does not see toggle changes made later.
	 */
	private FeatureToggle featureToggle;
	
	public TTGeocoordinateNew(Field sectionField, TaskExecutionManager taskExecutionManager) {
		super(sectionField, R.layout.ttgeocoordinate_new, taskExecutionManager);
		
		FeatureToggleService featureToggleService = new FeatureToggleService(UMovApplication.getInstance().getApplicationContext());
		featureToggle = featureToggleService.getFeatureToggle();
	}	
	
	@Override
	public View createView(Activity contextActivity, boolean hasFocus) {
		View rootView =  super.createView(contextActivity, hasFocus);
		activity = contextActivity;
		coordinateText = (TextView) rootView.findViewById(R.id.ttCoordinateTextView);
		geolocationText = (TextView) rootView.findViewById(R.id.ttGeolocationTextView);
		// Created on each createView with this component as callback, so each new view replaces
		// the capturer used by the click, retry and cancel paths.
		gettingGeocoordinate = new GettingGeocoordinate(activity, this);
		
		getGeocoordinateButton = (ImageButton) rootView.findViewById(R.id.geocoordinateButton);
		getGeocoordinateButton.setOnClickListener(this);
		
		seeOnMapButton = (ImageButton) rootView.findViewById(R.id.ttgeocoordinate_see_on_map_button);
		seeOnMapButton.setOnClickListener(this);
		
		reloadCoordinateButton = (ImageButton) rootView.findViewById(R.id.ttgeocoordinate_reload_coordinate_button);
		reloadCoordinateButton.setOnClickListener(this);
		
		primitiveButtonsContainer = (RelativeLayout) rootView.findViewById(R.id.primitiveButtonsAdressContainer);
		accessoryButtonsContainer = (LinearLayout) rootView.findViewById(R.id.coordinateAcessoryButtonsContainer);
		progressBar = (ProgressBar) rootView.findViewById(R.id.capturingGeocoordinateProgressBar);
		paintProgressBarWithPrimaryColorTheme();
		messageText = (TextView) rootView.findViewById(R.id.capturingMessage);
		
		cancelButton = (ImageButton) rootView.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		
		coordinateText.setText(activity.getString(R.string.TTGeocoordinate_get_coordinate));
		
		// An automatic capture wins over showing a stored answer. With an empty answer neither
		// branch runs, and the layout keeps its initial state.
		if (currentGeoposition) gettingGeocoordinate.getGeocoordinate(true);
		else if (!TextUtils.isEmpty(getAnswer())) {
			
			primitiveButtonsContainer.setVisibility(View.GONE);
			geolocationText.setText(getAnswer());
			showAcessoryButtons();
			
		}
		
		return rootView;
	}
	
	private void paintProgressBarWithPrimaryColorTheme() {
		CustomThemeService customThemeService = new CustomThemeService(activity);
		CustomTheme customTheme = customThemeService.getCustomTheme();
		// SRC_IN tints the spinner drawable with the theme's primary color and keeps its shape.
		progressBar.getIndeterminateDrawable().setColorFilter(customTheme.getComponentsPrimaryColor(), PorterDuff.Mode.SRC_IN);
	}
	
	@Override
	public String getAnswer() {
		return validateAnswer(answerValue);
	}

	@Override
	public void setAnswer(String answer) {
		this.answerValue = answer;
	}

	@Override
	public void setExpressionValueForEachFieldType(ExpressionValue value) {
		//Coordenada deve ser setavel por uma expressao
		if (value.toString().equalsIgnoreCase("CURRENT_GEOPOSITION")) {
			currentGeoposition = true;
		} else {
			currentGeoposition = false;
			try { setAnswer(value.toString()); } catch (Exception ex) { }
		}
	}

	@Override
	public void onClick(View buttonView) {
		switch (buttonView.getId()) {
			case R.id.geocoordinateButton:
				// Runs the same runnable used after a runtime permission grant, so a click and a
				// post-permission start begin a capture in the same way.
				Runnable r = this.getComponentRunnableToExecuteAfterAllowAndroidPermission();
				r.run();
				break;
			case R.id.ttgeocoordinate_see_on_map_button:
				this.seeOnMapPressed();
				break;
			case R.id.ttgeocoordinate_reload_coordinate_button:
				this.reloadCoordinatePressed();
				break;
			case R.id.cancel:
				this.cancelButtonPressed();
				break;

			default:
				break;
		}
	}

	@Override
	public void onCaptureProgress() {
		
		// Blocking exit during capture depends only on the toggle. Success, final failure and
		// cancel all lift it again.
		if (featureToggle.isDontAllowExitFromFieldsScreenWhileHasGpsOnGoing())
			this.setMustBlockExitFromFieldsScreen(true);
		else
			this.setMustBlockExitFromFieldsScreen(false);
		
		// View changes go through runOnUiThread, so they happen on the main thread whichever
		// thread delivered the callback.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Detaching the listener stops repeated clicks from starting overlapping captures.
				// Success, failure and cancel reattach it.
				removeClickListenerFromGetGeocoordinateButton();
				showProgressBar();
				setMessage(activity.getResources().getString(R.string.onCaptureProgress));
				showMessage();
				hideAcessoryButtons();
				
			}
		});
		
	}

	@Override
	public void onCaptureSuccess(Location location) {
		// Accuracy in meters is rounded to a whole number before the precision check; for example,
		// 12.6 becomes 13.
		int accuracy = Math.round(location.getAccuracy());
		
		// A fix that is too coarse is handled like an error: it goes through the single-retry path
		// with the out-of-precision message.
		if (geocoordinateHasMinimalPrecision(accuracy)) {
		
			this.setMustBlockExitFromFieldsScreen(false);
			
			// Stored as latitude, a comma, then longitude in default double formatting; for
			// example, -30.03 and -51.22 give "-30.03,-51.22", the text seeOnMapPressed later puts
			// after "geo:".
			try { setAnswer(location.getLatitude() + "," + location.getLongitude()); } catch (Exception ex) { }
			
			// The user-change notice goes out on the calling thread, and notifyValueChanged(true)
			// follows inside the posted runnable.
			this.notifyValueChangedByUser();
			
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					notifyValueChanged(true);
					
					addClickListenerFromGetGeocoordinateButton();
					
					hideProgressBar();
					
					showAcessoryButtons();
					
					// The suffix reads usingAnotherProvider before the flag is reset at the end of
					// this runnable. Resetting it earlier would label a fallback fix with the
					// primary provider's name.
					geolocationText.setText(getAnswer() + getGeocoordinateProviderDescription());
					
					hideMessage();
					
					primitiveButtonsContainer.setVisibility(View.GONE);
					
					usingAnotherProvider = false;
				}
			});
		
		} else retryGetGeocoordinatesWithAnotherProvider(activity.getResources().getString(R.string.geocoordinateOutOfPreciosionMessage));
		
		
	}

	private boolean geocoordinateHasMinimalPrecision(long accuracy) {
		
		// With no view there is no activity to build UMovUtils from, so any accuracy is accepted.
		if (super.isViewCreated()) {
			UMovUtils utils = new UMovUtils(activity);
			return utils.geocoordinateHasMinimalPrecision(accuracy);
		} else return true;
	}

	@Override
	public void onCaptureError() {
		
		// With a view, an error first goes through the retry path; without one, it fails at once
		// with the error message.
		if (super.isViewCreated()) {
		
			retryGetGeocoordinatesWithAnotherProvider(activity.getResources().getString(R.string.onCaptureError));
		
		} else flowOnCaptureFail(activity.getResources().getString(R.string.onCaptureError));
	}
	
	private void retryGetGeocoordinatesWithAnotherProvider(String defaultErrorMessage) {
		
		// Retries at most once per capture, because the flag set below sends the next failure to
		// flowOnCaptureFail. The fallback is the opposite of the primary provider: if the toggle
		// makes Google Play Services primary, the fallback is the native API, and the other way
		// round.
		if (!usingAnotherProvider && featureToggle.isMustRetryGetGeocoordinatesWithAnotherProvider()) {
		
			if (featureToggle.isGetGeocoordinatesFromGooglePlayServicesOnSectionFieldsAndOnStartActivityTask())
				gettingGeocoordinate.loadGeocoordinatesFromAndroidNativeApi();
			else 
				gettingGeocoordinate.loadGeocoordinatesFromGooglePlayServices();
			
			usingAnotherProvider = true;
			
		} else {
			// Clearing the flag lets the next capture use its retry again.
			usingAnotherProvider = false;
			flowOnCaptureFail(defaultErrorMessage);
		}
		
	}
	
	/**
	 * Returns a suffix naming the provider of the current fix. When the toggle makes Google Play
	 * Services primary, a first-attempt fix is labeled " (Google Play Services)" and a fallback
	 * fix " (GPS)"; otherwise the two labels swap. It returns an empty string when retries are off
	 * or no view exists.
	 */
	private String getGeocoordinateProviderDescription() {
		
		if (super.isViewCreated()) {
		
			if (this.featureToggle.isMustRetryGetGeocoordinatesWithAnotherProvider()) {
	
				if (usingAnotherProvider ) {
				
					if (featureToggle.isGetGeocoordinatesFromGooglePlayServicesOnSectionFieldsAndOnStartActivityTask())
						return " (GPS)";
					else return " (Google Play Services)";
					
				} else {
									
					if (featureToggle.isGetGeocoordinatesFromGooglePlayServicesOnSectionFieldsAndOnStartActivityTask())
						return " (Google Play Services)";
					else return " (GPS)";
				}
			} 
			
			else return "";
		
		} else return "";
		
	}

	@Override
	public void onCaptureUsingFakeGps() {
		// Handled as a failed capture: the answer is cleared and the localized fake-GPS message is
		// set.
		flowOnCaptureFail(LanguageService.getValue(this.activity, "gps.message.fakeGps"));
	}

	/**
	 * Final failure path: it clears the answer, lifts exit blocking, re-attaches the capture
	 * listener and shows the capture buttons again. setMessage only changes the text, so the
	 * message shows only if an earlier step made it visible.
	 */
	public void flowOnCaptureFail(final String message) {
		
		this.setMustBlockExitFromFieldsScreen(false);
		
		try { setAnswer(null); } 
		catch (Exception e) { e.printStackTrace(); }
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addClickListenerFromGetGeocoordinateButton();	
				hideProgressBar();
				hideAcessoryButtons();
				primitiveButtonsContainer.setVisibility(View.VISIBLE);
				setMessage(message);
			}
		});
	}
	
	
	private void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
	}
	
	

	private void hideProgressBar() {
		progressBar.setVisibility(View.GONE);
	}

	private void showMessage() {
		messageText.setVisibility(View.VISIBLE);
	}
	
	private void hideMessage() {
		messageText.setVisibility(View.GONE);
	}
	
	private void showAcessoryButtons() {
		this.accessoryButtonsContainer.setVisibility(View.VISIBLE);
	}
	
	private void showCaptureButton() {
		this.primitiveButtonsContainer.setVisibility(View.VISIBLE);
	}
	
	private void hideCaptureButton() {
		this.primitiveButtonsContainer.setVisibility(View.GONE);
	}
	
	private void hideAcessoryButtons() {
		this.accessoryButtonsContainer.setVisibility(View.GONE);
	}

	private void addClickListenerFromGetGeocoordinateButton() {
		this.getGeocoordinateButton.setOnClickListener(this);
	}
	
	private void removeClickListenerFromGetGeocoordinateButton() {
		this.getGeocoordinateButton.setOnClickListener(null);
	}
	
	private void setMessage(String message) {
		this.messageText.setText(message);
	}
	
	//AcessoryButtons ->
	
	private void geocoordinateButtonPressed() {
		// Starts a capture whose outcome arrives through the callbacks above; the capture buttons
		// stay hidden until success or failure sets the next view state.
		gettingGeocoordinate.getGeocoordinate(true);
		this.hideCaptureButton();
	}
	
	public void seeOnMapPressed() {
		// Does nothing without an answer. With "-30.03,-51.22" it fires an ACTION_VIEW intent for
		// "geo:-30.03,-51.22", handled by whichever installed app accepts geo URIs.
		if (!TextUtils.isEmpty(getAnswer())) {
			activity.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:" + getAnswer())));
		}
	}
	
	public void reloadCoordinatePressed() {
		// Cancelling first stops any running request and resets the provider flag and the views,
		// so the new capture starts clean and can use its retry again.
		cancelButtonPressed();
		geocoordinateButtonPressed();
	}
	
	public void cancelButtonPressed() {
		// Clears the answer and stops the request and its timer before touching the views. It then
		// notifies the change as a user change, so dependent logic sees the cleared answer.
		try { setAnswer(null); } catch (Exception e) { e.printStackTrace(); }
		gettingGeocoordinate.stopRequestGeoPositionAndCancelTimer();
		usingAnotherProvider = false;
		this.setMustBlockExitFromFieldsScreen(false);
		addClickListenerFromGetGeocoordinateButton();
		hideProgressBar();
		hideMessage();
		hideAcessoryButtons();
		showCaptureButton();
		this.notifyValueChangedByUser();
	}

	@Override
	public Runnable getComponentRunnableToExecuteAfterAllowAndroidPermission() {
		return new Runnable() {
			  @Override
			  public void run() {
				geocoordinateButtonPressed();
			  }
			};
	}
	
	@Override
	public String getBlockExitFromFieldsScreenMessage() {
		return UMovApplication.getInstance().getApplicationContext().getResources().getString(R.string.blockExitFromFieldsScreenWhileGettingGeocoordinates);
	}

	// ---------------- Parcelable behavior --------------------------------//
	
	@Override
	protected void writeComponentTypeToParcel(Parcel dest) {
		// Tags this component in the parcel as the geocoordinate base type.
		dest.writeInt(ComponentBaseType.GEOCOORDINATE_BASE_COMPONENT.getType());
	}

	@Override
	protected void doBackupComponentProperties(Parcel dest) {
		// Only currentGeoposition is saved, as 1 or 0. The Parcel constructor below must read it
		// in the same place, right after the base class data.
		dest.writeInt(currentGeoposition ? 1 : 0);
	}
	
	public TTGeocoordinateNew(Parcel in) {
		super(in);
		// Any value other than 1 restores as false.
		currentGeoposition = in.readInt() == 1 ? true : false;
	}

	@Override
	public void copyPropertiesFromRestauredComponent(TTComponent restauredComponent) {
		super.copyPropertiesFromRestauredComponent(restauredComponent);  
		// Atributos especificos deste componente
		this.currentGeoposition = ((TTGeocoordinateNew) restauredComponent).currentGeoposition; 
	}

	@Override
	public void onEditingEnded() {
		// do nothing		
	}

	@Override
	public void refreshContent() {
		// do nothing
	}

	@Override
	public boolean hasValidContent() {
		// Always reports valid, whether or not a coordinate was captured.
		return true;
	}

	@Override
	public String getAnswerExternalValue() {
		return "";
	}

	@Override
	public boolean isMediaType() {
		return false;
	}
}
