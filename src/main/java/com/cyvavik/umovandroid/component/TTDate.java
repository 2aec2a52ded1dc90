/*
 * Date field widget: a button shows the chosen date in a localized format, a date picker dialog
 * sets it and a clear button empties it. The selected Date is the only stored value; user picks,
 * setAnswer and expression values all change it and then redraw the button, and updateDatePicker
 * moves that redraw to the main thread when needed. User changes notify the listener and then the
 * expressions controller with editable true. Answers are converted to and from text by
 * SectionFieldValuesConverter. Parcelling adds only the clearable flag after the base state.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.lib.util.SectionFieldValuesConverter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;

import java.util.Calendar;
import java.util.Date;

public class TTDate extends TTComponent {

	protected Button datePickerButton;
	protected ImageButton clearButton;
	/**
	 * Null means no date has been chosen; the answer text is derived from it on demand.
	 */
	protected Date date;
	/**
	 * Stored and parcelled here; TTDateNew reads it to decide whether the clear button shows.
	 */
	protected boolean clearable;
	
	public TTDate(Field field, int layout, TaskExecutionManager taskExecutionManager) {
		super(field, layout, taskExecutionManager);
	}	
	
	@Override
	public View createView(Activity activity, boolean focusable) {						
		// The base view is built first, then inflateComponent looks up the buttons. setFocus and
		// updateDatePicker need those buttons, so the order matters.
		View view = super.createView(activity);		
		inflateComponent(activity, view);
		setFocus(datePickerButton, focusable);
		updateDatePicker();

		datePickerButton.setFocusable(field.isEditable());
		
		clearButton.setEnabled(field.isEditable());
		clearButton.setFocusable(field.isEditable());
		
		// Read-only fields get italic text and a recolored bottom line, which requires a view with
		// id view2 in the layout.
		if(!field.isEditable()){
			datePickerButton.setTypeface(datePickerButton.getTypeface(), Typeface.ITALIC);
			
			View componentBottonLine = view.findViewById(R.id.view2);
			componentBottonLine.setBackgroundColor(activity.getResources().getColor(R.color.white_1));
		}
		
		return view;
	}

	/**
	 * Redraws at once on the main thread; from any other thread the redraw is posted to the main
	 * looper.
	 */
	protected synchronized void updateDatePicker() {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			updateDatePickerButton();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					updateDatePickerButton();
				}
			});
		}
	}

	/**
	 * The month is zero-based, as DatePicker and Calendar both use. The time is cleared to
	 * midnight so the same day always gives the same Date; then the button, the user listener and
	 * the controller are updated in that order.
	 */
	protected void onDateSelected(int year, int monthOfYear, int dayOfMonth) {		
		Calendar c = Calendar.getInstance();

		c.set(Calendar.DATE, dayOfMonth);
		c.set(Calendar.MONTH, monthOfYear);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.HOUR, 0);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		date = c.getTime();
		updateDatePickerButton();
		notifyValueChangedByUser();
		super.notifyValueChanged(true);
	}

	protected void inflateComponent(final Activity activity, View view) {
		datePickerButton = (Button) view.findViewById(R.id.ttDatePickerButton);
		clearButton = (ImageButton) view.findViewById(R.id.ttdate_cancel);
		datePickerButton.setEnabled(field.isEditable());
				
		datePickerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no date set, the dialog opens on today's date.
				Calendar c = Calendar.getInstance();

				if (date != null) {
					c.setTime(date);
				}

				int mDay = c.get(Calendar.DAY_OF_MONTH);
				int mMonth = c.get(Calendar.MONTH);
				int mYear = c.get(Calendar.YEAR);

				DatePickerDialog dpd = new DatePickerDialog(activity,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
								
								onDateSelected(year, monthOfYear, dayOfMonth);
								
							}

						}, mYear, mMonth, mDay);

				dpd.show();

			}

		});
		
		// Clears the text directly rather than through updateDatePickerButton, then sends the same
		// two notifications as a pick.
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				datePickerButton.setText("");
				TTDate.this.date = null;
				notifyValueChangedByUser();
				TTDate.super.notifyValueChanged(true);
			}
		});
	}
	
	/**
	 * A null date clears the button text.
	 */
	protected void updateDatePickerButton() {
		// Lets setAnswer run before createView: the date is kept and drawn once the view exists.
		if (datePickerButton == null) return;
		if (date == null) {
			datePickerButton.setText("");
			return;
		}
		
		DateFormatter df = new DateFormatter();				
		datePickerButton.setText(df.convertDateToStringLocalizedFormat(date));
	}

	@Override
	public String getAnswer() {
		// Uses the same converter flags as setAnswer, so an answer read here parses back to the
		// same date.
		return validateAnswer(new SectionFieldValuesConverter().convertDateToFormatedText(date, true, false));
	}

	@Override
	public void setAnswer(String answer) {
		// Neither listener is notified here; setExpressionValue in the base class sends those
		// notifications.
		date = new SectionFieldValuesConverter().convertFormatedTextToDate(answer, true, false);
		updateDatePicker();
	}
	
	/**
	 * Takes a Date directly, with no text parsing.
	 */
	public void setAnswerWithoutSectionField(Date date) {
		this.date = date;
		updateDatePicker();
	}
	
	@Override
	public void refreshContent() {}
	
	@Override
	public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) {
		// The JSON form is recorded before the string form is parsed into the date.
		super.setLastValueSettedByValueExpressions(expressionValue.toJsonString());
		this.setAnswer(expressionValue.toString());
	}

	@Override
	public void onEditingEnded() {
	}	

	@Override
	public boolean isMediaType() {
		return false;
	}

	@Override
	public boolean hasValidContent() {
		return true;
	}
	
	@Override
	protected void writeComponentTypeToParcel(Parcel dest) {
		dest.writeInt(ComponentBaseType.DATE_BASE_COMPONENT.getType());	
	}
	
	@Override
	protected void doBackupComponentProperties(Parcel dest) {		
		// Must match the read order in TTDate(Parcel).
		dest.writeInt(this.clearable ? 1 : 0);
	}
	
	public TTDate(Parcel in) {
		super(in);
		this.clearable = in.readInt() == 1 ? true : false;
	}
	
	@Override
	public void copyPropertiesFromRestauredComponent(TTComponent comp) {
		super.copyPropertiesFromRestauredComponent(comp);				
				
		// The restored component must be a TTDate, or the cast throws.
		TTDate dateComponent = (TTDate) comp;				
		this.clearable = dateComponent.clearable;
	}
	
	@Override
	public String getAnswerExternalValue() {
		return "";
	}
	
}
