/*
 * Shows a time of day as a button whose text is the selected time, plus a clear button. Tapping
 * the time button opens a 12-hour TimePickerDialog seeded from selectedDate. The chosen hour and
 * minute pass through setSelectedTime, which stores a Date and refreshes the label. Answers move
 * as formatted text through SectionFieldValuesConverter, and outside changes end in
 * updateTimePickerButton on the main thread.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TimePicker;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.util.SectionFieldValuesConverter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class TTTime extends TTComponent{

	protected Button timeButton;
	protected ImageButton clearButton;
	/**
	 * Null means no time is chosen; the label and the answer are both derived from this value.
	 */
	protected Date selectedDate;
	protected boolean allowClear;
	
	public TTTime(Field field, int layoutResID, TaskExecutionManager taskIdentifier) {
		super(field, layoutResID, taskIdentifier);
	}

	@Override
	public View createView(final Activity activity, boolean shouldFocus) {
		// The inherited one-argument createView supplies the root view that inflateComponent
		// searches; the calls below touch timeButton and clearButton, so they must come after
		// inflateComponent.
		View view = super.createView(activity);

		inflateComponent(activity, view);
		setFocus(timeButton, shouldFocus);
		updateTimePicker();
		timeButton.setEnabled(field.isEditable());
		timeButton.setFocusable(field.isEditable());
		clearButton.setEnabled(field.isEditable());
		clearButton.setFocusable(field.isEditable());
		return view;
	}

	protected synchronized void updateTimePicker(){
		// Views may only be changed on the main thread; from any other thread the update is posted
		// and runs later, after this method has returned and released its lock.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			updateTimePickerButton();
		}else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					updateTimePickerButton();
				} 
			});
		}
	}

	protected synchronized void updateDatePicker(){
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			updateTimePickerButton();
		}else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					updateTimePickerButton();
				} 
			});
		}
	}
	
	private void inflateComponent(final Activity activity, View view) {
		timeButton = (Button) view.findViewById(R.id.ttTimePickerButton);
		clearButton = (ImageButton) view.findViewById(R.id.tttime_cancel);
		
		timeButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Calendar.getInstance starts at the current time, so with no selection the dialog
				// opens on the present hour and minute.
				Calendar calendar = Calendar.getInstance();
				if (selectedDate != null) {
					calendar.setTime(selectedDate);
				}
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);

				// The final false makes the dialog show a 12-hour clock with AM/PM.
				TimePickerDialog timePickerDialog = new TimePickerDialog(activity,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker timePicker,
													int selectedHour, int selectedMinute) {
								setSelectedTime(selectedHour, selectedMinute);
							}
						}, hour, minute, false);
				timePickerDialog.show();
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is blanked here directly, without going through
				// updateTimePickerButton.
				timeButton.setText("");
				selectedDate = null;
			}
		});
	}

	/**
	 * Starts from now and replaces only hour and minute, so date, seconds and milliseconds come
	 * from the moment of the call; picking 9:30 at 14:05:17 gives today at 09:30:17.
	 */
	protected void setSelectedTime(int selectedHour, int selectedMinute){
		Calendar newDate = Calendar.getInstance();
		newDate.set(Calendar.HOUR_OF_DAY, selectedHour);
		newDate.set(Calendar.MINUTE, selectedMinute);

		selectedDate = newDate.getTime();
		updateTimePickerButton();
	}


	protected Date getDate() {
		return selectedDate;
	}
	
	@Override
	public String getAnswer() {
		// Formats with the same converter flags that setAnswer parses with, so text read here can
		// be passed back to setAnswer.
		return validateAnswer(new SectionFieldValuesConverter().convertDateToFormatedText(getDate(), false, true));
	}
	
	@Override
	public void setAnswer(String formatedText) {
		// If parsing yields null, the button text is blanked.
		selectedDate = new SectionFieldValuesConverter().convertFormatedTextToDate(formatedText, false, true);
		updateDatePicker();
	}

	public void setAnswerWithoutSectionField(Date values) {
		selectedDate = values;
		updateDatePicker();
	}

	@Override
	public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) {
		// The JSON form is recorded before setAnswer, so the last expression value is kept even
		// when its string form yields no time.
		setLastValueSettedByValueExpressions(expressionValue.toJsonString());
		setAnswer(expressionValue.toString());
	}
	
	protected void updateTimePickerButton() {
		if(timeButton != null && selectedDate != null){
			// The short style follows the device's default locale, so 14:05 may show as "2:05 PM"
			// or "14:05".
			timeButton.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(selectedDate));
		} else if (timeButton != null) {
			timeButton.setText("");
		}
	}
	
	@Override
	protected void writeComponentTypeToParcel(Parcel out) {
		out.writeInt(ComponentBaseType.TIME_BASE_COMPONENT.getType());
	}

	@Override
	protected void doBackupComponentProperties(Parcel out) {
		out.writeInt(allowClear ? 1 : 0);
	}
	
	public TTTime(Parcel in) {
		super(in);
		// Read after super(in) has consumed the base fields; it must be read at the position where
		// doBackupComponentProperties wrote it, and only 1 decodes as true.
		allowClear = in.readInt() == 1;
	}
	
	@Override
	public void copyPropertiesFromRestauredComponent(TTComponent restauredComponent) {
		super.copyPropertiesFromRestauredComponent(restauredComponent);
		this.allowClear = ((TTTime)restauredComponent).allowClear;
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
	public void onEditingEnded() {

	}

	@Override
	public void refreshContent() {

	}

	@Override
	public String getAnswerExternalValue() {
		return "";
	}
}
