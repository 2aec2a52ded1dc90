/*
 * Computes the straight-line distance between a target coordinate, supplied by an expression
 * value, and the device position captured through GettingGeocoordinate. createView shows a stored
 * answer if one exists; otherwise it starts a capture when target coordinates are known, and if
 * they are not it shows a message. The capture callbacks update the progress bar, the retry button
 * and the message on the UI thread and switch the flag that blocks leaving the fields screen. A
 * successful capture stores the distance as the answer, a failure clears it, and the retry button
 * starts a new capture. Target coordinates and the miles setting are kept across Parcel backup and
 * restore.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Parcel;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.geocoordinate.GeoCoordinateCalculator;
import com.cyvavik.umovandroid.lib.util.StringUtils;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.ValidateUtils;

public class TTLinearDistance extends TTComponent implements View.OnClickListener, GeocoordinateCaptureCallback {

	private Activity activity;

	private ProgressBar progressBar;	

	private TextView resultView;

	private ImageView retryButton;

	private GettingGeocoordinate geocoordinateGetter;

	/**
	 * Target coordinates; 0.0 in either one is read as "not set" by locationHasGeoCoordinates.
	 */
	private double latitude, longitude;

	private String answer;

	private boolean convertToMiles;
	
	private FeatureToggle featureToggle;

	public TTLinearDistance(Field sectionField, TaskExecutionManager taskExecutionManager) {
		super(sectionField, R.layout.ttlineardistance, taskExecutionManager);
		featureToggle = new FeatureToggleService(UMovApplication.getInstance().getApplicationContext()).getFeatureToggle();
	}

	@Override
	public View createView(Activity activity, boolean isSummaryMode) {
		View view = super.createView(activity, isSummaryMode);

		this.activity = activity;

		progressBar = (ProgressBar) view.findViewById(R.id.capturingGeocoordinateProgressBar);
		paintProgressBarWithPrimaryColorTheme();

		resultView = (TextView) view.findViewById(R.id.calculationResultsAndMessages);	

		retryButton = (ImageView) view.findViewById(R.id.getGeocoordinatesRetry);
		retryButton.setOnClickListener(this);

		geocoordinateGetter = new GettingGeocoordinate(this.activity, this);

		// Read from system parameters on every createView, so it replaces any value restored from
		// a Parcel.
		convertToMiles = new SystemParametersService(this.activity).getSystemParameters().isConvertKilometersToMiles();

		// A stored answer is checked first so that a re-created view shows the earlier result
		// without capturing the position again.
		if (thereIsAnswer()) {
			setResultOrMessage(getAnswer());
			resultView.setTextColor(ContextCompat.getColor(super.activity, R.color.gray_5));
		}
		else if (locationHasGeoCoordinates())
			geocoordinateGetter.getGeocoordinate(true);
		else {
			String locationWithoutGeocoordinate = this.activity.getResources().getString(R.string.linearDistanceLocationWithoutGeocoordinate);
			setResultOrMessage(locationWithoutGeocoordinate);
		}		

		return view;
	}	

	private void paintProgressBarWithPrimaryColorTheme() {
		progressBar.getIndeterminateDrawable().setColorFilter(new CustomThemeService(activity).getCustomTheme().getComponentsPrimaryColor(), PorterDuff.Mode.SRC_IN);		
	}

	private boolean locationHasGeoCoordinates() {
		// A coordinate of exactly zero counts as missing: latitude 0.0 with longitude 10.0 is
		// treated as having no target.
		return latitude != 0.0 && longitude != 0.0;
	}

	private void setResultOrMessage(String resultOrMessage) {
		resultView.setText(resultOrMessage);
	}

	private boolean thereIsAnswer() {
		return !TextUtils.isEmpty(getAnswer());
	}
	
	@Override
	public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) {	
		// For a value such as "-30.03,-51.22", latitude becomes -30.03 and longitude -51.22; a
		// blank value or one that fails the check leaves the previous coordinates unchanged.
		if(!expressionValue.isBlankValue() && ValidateUtils.instance.checkIfGeocoordinate(expressionValue.toString())){
			String[] geoCoordinates = StringUtils.split(expressionValue.toString(), ",", false, false, true);
			latitude = Double.parseDouble(geoCoordinates[0]);
			longitude = Double.parseDouble(geoCoordinates[1]);	
		}		
	}

	@Override
	public void onCaptureProgress() {
		
		// Exit from the fields screen is blocked during capture only when the feature toggle asks
		// for it.
		if(featureToggle.isDontAllowExitFromFieldsScreenWhileHasGpsOnGoing()){
			setMustBlockExitFromFieldsScreen(true);
		}
		else{
			setMustBlockExitFromFieldsScreen(false);
		}
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				hideRetry();
				String gettingGeocoordinatesProgressMessage = activity.getResources().getString(R.string.onCaptureProgress);
				setResultOrMessage(gettingGeocoordinatesProgressMessage);
			}
		});
	}	

	@Override
	public void onCaptureSuccess(final Location location) {
		setMustBlockExitFromFieldsScreen(false);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgressBar();
				hideRetry();
				
				// The unit follows convertToMiles; a null result means the distance could not be
				// computed, and that branch offers retry and clears the answer.
				Double distanceCalculated = new GeoCoordinateCalculator().calculateDistance(latitude, longitude, location.getLatitude(), location.getLongitude(), convertToMiles);
				
				if(distanceCalculated == null) {
					showRetry();
					
					String linearDistanceCalculationError = activity.getResources().getString(R.string.linearDistanceCalculationError);
					setResultOrMessage(linearDistanceCalculationError);
					try{
						setAnswer(null);
					}catch(Exception e){}
				}
				else{
					try{
						// The Double's string form, for example "12.5", becomes the answer and is
						// then shown through getAnswer.
						setAnswer(distanceCalculated.toString());
					}catch(Exception e){}
					setResultOrMessage(getAnswer());
					resultView.setTextColor(ContextCompat.getColor(TTLinearDistance.super.activity, R.color.gray_5));					
				}
			}
		});
	}	

	@Override
	public void onCaptureError() {
		flowOnCaptureFail(activity.getResources().getString(R.string.onCaptureError));
	}

	@Override
	public void onCaptureUsingFakeGps() {
		flowOnCaptureFail(LanguageService.getValue(activity, "gps.message.fakeGps"));
	}

	/**
	 * Shared by the error and fake-GPS callbacks; the answer is cleared before the UI post, so
	 * getAnswer already reflects the failure while the message is still pending.
	 */
	public void flowOnCaptureFail(final String message) {
		setMustBlockExitFromFieldsScreen(false);	
		
		try{
			setAnswer(null);
		}catch(Exception e){}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				hideProgressBar();
				showRetry();
				setResultOrMessage(message);
			}
		});
	}	

	@Override
	public String getAnswer() {
		return validateAnswer(answer);
	}

	@Override
	public void setAnswer(String answer) {
		this.answer = answer;
	}

	@Override
	public void onClick(View view) {
		geocoordinateGetter.getGeocoordinate(true);
	}

	private void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
	}

	private void hideProgressBar() {
		progressBar.setVisibility(View.GONE);
	}

	private void showRetry() {
		retryButton.setVisibility(View.VISIBLE);
	}

	private void hideRetry() {
		retryButton.setVisibility(View.GONE);
	}	

	@Override
	public String getBlockExitFromFieldsScreenMessage(){
		return UMovApplication.getInstance().getApplicationContext().getResources().getString(R.string.blockExitFromFieldsScreenWhileGettingGeocoordinates);
	}

	@Override
	protected void writeComponentTypeToParcel(Parcel dest) {
		dest.writeInt(ComponentBaseType.LINEAR_DISTANCE_BASE_COMPONENT.getType());
	}	

	@Override
	protected void doBackupComponentProperties(Parcel dest) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeInt(convertToMiles ? 1 : 0);
	}

	public TTLinearDistance(Parcel in) {
		super(in);
		latitude = in.readDouble();
		longitude = in.readDouble();
		convertToMiles = in.readInt() == 1 ? true : false;		    	
	}	

	@Override
	public void copyPropertiesFromRestauredComponent(TTComponent restauredComponent) {
		super.copyPropertiesFromRestauredComponent(restauredComponent);
		// The cast requires that the restored component is a TTLinearDistance.
		TTLinearDistance restauredComponentCasted = (TTLinearDistance) restauredComponent;
		latitude = restauredComponentCasted.latitude;
		longitude = restauredComponentCasted.longitude;
		this.convertToMiles = restauredComponentCasted.convertToMiles;
	}

	@Override
	public String getAnswerExternalValue() {
		return "";
	}

	@Override
	public boolean hasValidContent() {
		return true;
	}

	@Override
	public boolean isMediaType() {
		return false;
	}

	@Override
	public void onEditingEnded() { }

	@Override
	public void refreshContent() { }
}
