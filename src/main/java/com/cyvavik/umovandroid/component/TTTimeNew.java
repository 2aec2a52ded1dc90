/*
 * Builds on TTTime, showing a gray "HH:MM" placeholder when empty and the chosen time in a darker
 * color, with separate drop-down and clear buttons. On editable fields the time button and the
 * drop-down button share one listener that opens a themed TimePickerDialog. Its result goes
 * through setSelectedTime and then two change notifications. The locale in SystemParameters,
 * loaded at construction, sets both the dialog's clock style and the label pattern. Clearing
 * resets selectedDate, brings back the drop-down arrow and notifies the same way as picking.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TimePicker;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.ValidateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TTTimeNew extends TTTime {

	private Context context;

	private SystemParameters systemParameters;

	private ImageButton dropDownButton;

	public TTTimeNew(String name, Context context,
			TaskExecutionManager taskIdentifier) {
		// The name-based constructors wrap the name in a new Field and reach the Field-based
		// constructor, which starts with allowClear set to true.
		this(new Field(true, name, true, 0,
				"T"), context, taskIdentifier);
	}

	public TTTimeNew(String name, boolean acceptNull, Context context,
			TaskExecutionManager taskIdentifier) {
		this(new Field(true, name, acceptNull,
				0, "T"), context,
				taskIdentifier);
	}

	public TTTimeNew(Field field, boolean acceptNull, Context context,
			TaskExecutionManager taskIdentifier) {
		super(field, R.layout.tttime_new, taskIdentifier);
		this.context = context;
		allowClear = true;
		systemParameters = new SystemParametersService(context)
				.getSystemParameters();
	}

	public TTTimeNew(Field field, Context context,
			TaskExecutionManager taskIdentifier) {
		this(field, false, context, taskIdentifier);
	}

	public TTTimeNew(String name, Context context, boolean allowClear,
			TaskExecutionManager taskIdentifier) {
		this(new Field(true, name, true, 0,
				"T"), context, taskIdentifier);
		// Assigned after this(...) returns, replacing the true set by the main constructor.
		this.allowClear = allowClear;
	}

	@Override
	public View createView(final Activity activity, boolean shouldFocus) {
		// Calls the inherited one-argument createView, not TTTime's two-argument version, so
		// TTTime's button lookup and listeners never run here; this class's private
		// inflateComponent takes their place.
		View view = super.createView(activity);

		inflateComponent(activity, view);
		setFocus(timeButton, shouldFocus);
		updateTimePicker();
		timeButton.setFocusable(field.isEditable());
		clearButton.setEnabled(field.isEditable());
		clearButton.setFocusable(field.isEditable());

		// A read-only field shows its text in italics, hides the drop-down arrow and gets the
		// white_1 background.
		if (!field.isEditable()) {
			timeButton.setTypeface(timeButton.getTypeface(), Typeface.ITALIC);
			dropDownButton.setVisibility(View.GONE);
			view.findViewById(R.id.view2).setBackgroundColor(activity.getResources().getColor(R.color.white_1));
		}

		return view;
	}

	private void inflateComponent(final Activity activity, View view) {
		timeButton = (Button) view.findViewById(R.id.ttTimeButton);
		clearButton = (ImageButton) view.findViewById(R.id.ttTimeClearButton);
		dropDownButton = (ImageButton) view.findViewById(R.id.ttTimeDropDownButton);

		// Listeners are attached only for editable fields, so taps on a read-only field do
		// nothing.
		if(field.isEditable()){
			View.OnClickListener onclickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Calendar calendar = Calendar.getInstance();
					if (selectedDate != null) {
						calendar.setTime(selectedDate);
					}
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					int minute = calendar.get(Calendar.MINUTE);

					TimePickerDialog timePickerDialog = getTimePickerDialogByInterfaceVersion(activity, hour, minute);
					timePickerDialog.show();
				}
			};

			dropDownButton.setOnClickListener(onclickListener);
			timeButton.setOnClickListener(onclickListener);

			clearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedDate = null;
					// The arrow is hidden whenever a time is shown, so clearing must restore it;
					// updateTimePickerButton never sets it back to visible.
					dropDownButton.setVisibility(View.VISIBLE);
					updateTimePicker();
					notifyValueChangedByUser();
					notifyValueChanged(true);
				}
			});
		}

	}

	private TimePickerDialog getTimePickerDialogByInterfaceVersion(Context context, int hour, int minute){
		// The 24-hour flag is the negation of the en-US check, matching the "hh:mm a" versus
		// "HH:mm" patterns used for the label.
		return new TimePickerDialog(context, R.style.DialogTheme, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker timePicker,
					int selectedHour, int selectedMinute) {
				setSelectedTime(selectedHour, selectedMinute);
				notifyValueChangedByUser();
				notifyValueChanged(true);
			}
		}, hour, minute, !ValidateUtils.instance.isEnUsLocale(systemParameters.getLocale()));
	}

	@Override
	protected void compoundDrawablesWithIntrinsicBounds() {
		int iconRef = 0;

		// The type icon is placed on the left only when the custom theme asks for it; 0 removes
		// any left drawable.
		if(new CustomThemeService(context).getCustomTheme().isShowFieldTypeIcon()){
			iconRef = R.drawable.icon_component_time;
		}

		timeButton.setCompoundDrawablesWithIntrinsicBounds(iconRef, 0, 0, 0);
	}

	@Override
	protected void updateTimePickerButton() {
		// Does nothing until inflateComponent has found both buttons; dropDownButton is found at
		// the same time and is not checked separately.
		if (timeButton != null && clearButton != null) {

			// The clear button appears only when a time is set, the field is editable and
			// allowClear is true.
			clearButton.setVisibility(selectedDate != null && field.isEditable() && allowClear ? View.VISIBLE : View.GONE);

			if(selectedDate == null){
				timeButton.setText("HH:MM");
				timeButton.setTextColor(ContextCompat.getColor(context, R.color.gray_3));

			}else{

				// For 14:05 this gives "14:05"; under en-US the pattern below gives "02:05"
				// followed by the day-period marker.
				SimpleDateFormat patternFormat = new SimpleDateFormat("HH:mm");

				if(ValidateUtils.instance.isEnUsLocale(systemParameters.getLocale())){
					patternFormat = new SimpleDateFormat("hh:mm a");
				}

				dropDownButton.setVisibility(View.GONE);

				timeButton.setText(patternFormat.format(selectedDate));
				timeButton.setTextColor(ContextCompat.getColor(context, R.color.gray_5));
			}
		}
	}
}
