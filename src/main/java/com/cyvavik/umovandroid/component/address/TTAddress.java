/*
 * Form component that holds an address answer. It shows either buttons that fetch an address or
 * the chosen address text. Each button, or a tap on the text, opens ActivityAddressSectionField
 * for a result, using the section field's order index as the request code. A chosen address goes
 * through setAddress, which stores the UMovAddress as JSON in answer and its readable form in
 * answerExternalValue, then notifies listeners. Expressions can set the value too, with either a
 * zip code, resolved through ViaCepApiAsyncTask, or address JSON. After createView has run, every
 * change to the external value also updates the displayed text on the main thread.
 */
package com.cyvavik.umovandroid.component.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.component.ComponentBaseType;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.util.AppRuntime;

import java.util.List;

public class TTAddress extends TTComponent {

	private ImageButton loadAddressFromGeocoordinateView;
	private ImageButton loadAddressFromManualModeView;
	private TextView address;
	private LinearLayout viewWithoutAnswerContainer;
	private LinearLayout viewWithAnswerContainer;

	/**
	 * JSON of the chosen UMovAddress, or empty after clearing; it is read through getAnswer, which
	 * passes it through validateAnswer.
	 */
	private String answer = "";

	/**
	 * Readable address from UMovAddress.toString, mirrored into the address TextView.
	 */
	private String answerExternalValue = "";

	private ImageView clearAnswer;
	/**
	 * Set by createView. Until then the setters skip view updates, because the view fields are
	 * still null.
	 */
	private boolean viewCreated;

	/**
	 * Serialises the chosen address into the answer in setAddress; only the Field constructor
	 * creates it.
	 */
	private Gson gson;

	public TTAddress(Parcel source) {
		super(source);
	}

	public TTAddress(Field field, TaskExecutionManager taskExecutionManager) {
		super(field, R.layout.ttaddress, taskExecutionManager);
		gson = new Gson();
	}

	@Override
	public View createView(final Activity hostActivity, boolean childViewsEnabled) {
		View superView = super.createView(hostActivity, childViewsEnabled);

		viewWithoutAnswerContainer = (LinearLayout) superView.findViewById(R.id.primitiveButtonsAdressContainer);
		viewWithAnswerContainer = (LinearLayout) superView.findViewById(R.id.viewWithAnswerContainer);

		loadAddressFromGeocoordinateView = (ImageButton) superView.findViewById(R.id.ttAddressSearchGeocordinates);
		loadAddressFromManualModeView = (ImageButton) superView.findViewById(R.id.ttAddressEditGeocordinates);

		address = (TextView) superView.findViewById(R.id.ttAddressEditText);

		clearAnswer = (ImageView) superView.findViewById(R.id.ttAddressNewClearButton);

		TextView coordinateEditTextView = (TextView) superView.findViewById(R.id.ttCoordinateEditTextView);
		coordinateEditTextView.setText(activity.getString(R.string.TTAddress_edit_adress));

		TextView ttCoordinateTextView = (TextView) superView.findViewById(R.id.ttCoordinateTextView);
		ttCoordinateTextView.setText(activity.getString(R.string.TTAddress_get_adress));

		// Set before showViews so that the text update it triggers actually writes to the
		// TextView.
		viewCreated = true;

		loadAddressFromGeocoordinateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showAddressScreenLoadingAddressFromGeocoordinate(hostActivity);
			}

		});

		loadAddressFromManualModeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showAddressScreenFromManualMode(hostActivity);
			}

		});
		address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showAddressScreenFromEditMode(hostActivity);
			}

		});

		clearAnswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearAnswer();
			}

		});

		// Chooses the visible container from the current answer, so a recreated view shows an
		// address that was already stored.
		showViews();

		return superView;
	}

	private void showAddressScreenLoadingAddressFromGeocoordinate(Activity hostActivity) {
		Intent intent = new Intent(hostActivity, ActivityAddressSectionField.class);
		intent.putExtra("UMOVADDRESS_ADDITIONAL_SETTINGS", getField().getAdditionalSettings());
		// MODE is read by ActivityAddressSectionField. This path sends 1, the manual path sends 0
		// or 2 depending on stored address context fields, and the edit path sends 0.
		intent.putExtra("MODE", 1);
		hostActivity.startActivityForResult(intent, this.getSectionField().getOrderIndex());
	}

	private void showAddressScreenFromManualMode(Activity hostActivity) {

		Intent intent = new Intent(hostActivity, ActivityAddressSectionField.class);
		intent.putExtra("UMOVADDRESS_ADDITIONAL_SETTINGS", getField().getAdditionalSettings());

		AppRuntime appRuntime = new AppRuntime(activity);
		if (appRuntime.thereAreStoredAddressContextFields()) {
			intent.putExtra("MODE", 0);
		} else {
			intent.putExtra("MODE", 2);
		}

		hostActivity.startActivityForResult(intent, this.getSectionField().getOrderIndex());
	}

	private void showAddressScreenFromEditMode(Activity hostActivity) {
		Intent intent = new Intent(hostActivity, ActivityAddressSectionField.class);
		intent.putExtra("UMOVADDRESS_ADDITIONAL_SETTINGS", getField().getAdditionalSettings());
		// Sends the current JSON answer along with mode 0.
		intent.putExtra("UMOVADDRESS_RECEIVED_BY_ADDRESS_FIELD", getAnswer());
		intent.putExtra("MODE", 0);
		hostActivity.startActivityForResult(intent, this.getSectionField().getOrderIndex());
	}

	private void clearAnswer() {
		address.setText("");
		// A FieldManipulationException is ignored; the external value and containers are reset
		// regardless.
		try {
			setAnswer("");
		} catch (FieldManipulationException e) {
		}
		setAnswerExternalValue("");
		viewWithoutAnswerContainer.setVisibility(View.VISIBLE);
		viewWithAnswerContainer.setVisibility(View.GONE);
		// Clearing notifies listeners the same way setAddress does.
		notifyValueChangedByUser();
		notifyValueChanged(true);
	}

	private void showViews() {
		if (TextUtils.isEmpty(getAnswer())) {
			viewWithoutAnswerContainer.setVisibility(View.VISIBLE);
			viewWithAnswerContainer.setVisibility(View.GONE);
		} else {
			viewWithoutAnswerContainer.setVisibility(View.GONE);
			viewWithAnswerContainer.setVisibility(View.VISIBLE);
			updateEditTextWithAnswerExternalValue();
		}
	}

	/**
	 * Views may only be touched on the main thread, so a call from any other thread posts the
	 * setText to the main looper instead.
	 */
	protected synchronized void updateEditTextWithAnswerExternalValue() {
		if (viewCreated) {
			if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
				address.setText(getAnswerExternalValue());
			} else {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						address.setText(getAnswerExternalValue());
					}
				});
			}
		}
	}

	@Override
	public void setAnswer(String answer, String answerExternalValue, List<SimpleModel> flags) {
		// The flags are ignored. The external value is set second, so its view refresh comes after
		// the answer update.
		setAnswer(answer);
		setAnswerExternalValue(answerExternalValue);
	}

	@Override
	public String getAnswer() {
		return validateAnswer(answer);
	}

	public void setAddress(UMovAddress address) {
		// Before createView the containers are null, so visibility is left to showViews.
		if (viewCreated) {
			viewWithoutAnswerContainer.setVisibility(View.GONE);
			viewWithAnswerContainer.setVisibility(View.VISIBLE);
		}

		String addressToDisplay = address.toString();
		setAnswerExternalValue(addressToDisplay);

		// If toJson throws, the answer keeps its previous value, but listeners are still notified
		// below.
		try {
			String json = gson.toJson(address);
			setAnswer(json);
		} catch (Exception e) {
		}
		notifyValueChangedByUser();
		notifyValueChanged(true);
	}

	@Override
	public void setAnswer(String answer) {
		// Every answer change is reported as user-driven, including changes from expressions and
		// clearAnswer, before the value is stored.
		notifyValueChangedByUser();
		this.answer = answer;
	}

	@Override
	public String getAnswerExternalValue() {
		return this.answerExternalValue;
	}

	public void setAnswerExternalValue(String answerExternalValue) {
		this.answerExternalValue = answerExternalValue;
		updateEditTextWithAnswerExternalValue();
	}

	@Override
	public void refreshContent() {
	}

	@Override
	protected void doBackupComponentProperties(Parcel dest) {

	}

	@Override
	public void copyPropertiesFromRestauredComponent(TTComponent restoredComponent) {
		super.copyPropertiesFromRestauredComponent(restoredComponent);
	}

	@Override
	protected void writeComponentTypeToParcel(Parcel dest) {
		dest.writeInt(ComponentBaseType.ADDRESS_BASE_COMPONENT.getType());
	}

	@Override
	public boolean hasValidContent() {
		// Any answer, including an empty one, counts as valid.
		return true;
	}

	@Override
	public boolean isMediaType() {
		return false;
	}

	@Override
	public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) {

		try {
			String addressString = expressionValue.toString();
			if (!TextUtils.isEmpty(addressString)) {

				UMovAddress address = null;
				// "12345-678" or "12345678" triggers a ViaCEP lookup on the calling thread, and
				// the lookup blocks that thread; any other text is parsed as UMovAddress JSON,
				// such as the answer this component stores.
				if (isBrazillianZipCodePattern((addressString))) {
					address = new ViaCepApiAsyncTask().getAddress(expressionValue.toString());
				} else {
					address = new Gson().fromJson(addressString, UMovAddress.class);
				}

				// Only an address that resolved is recorded as the last expression value and
				// applied; an exception in lookup or parsing leaves the field unchanged.
				if (address != null) {
					setLastValueSettedByValueExpressions(expressionValue.toJsonString());
					setAddress(address);
				}
			}
		} catch (Exception e) {
		}
	}

	private boolean isBrazillianZipCodePattern(String zipCode) {
		// String.matches must match the whole string, so only exactly 5 digits, a hyphen and 3
		// digits, or exactly 8 digits pass; surrounding spaces fail.
		return zipCode.matches("\\d{5}-\\d{3}") || zipCode.matches("\\d{8}");
	}

	@Override
	public void onEditingEnded() {

	}

}
