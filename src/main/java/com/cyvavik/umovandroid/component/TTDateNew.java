/*
 * Restyled date field on the ttdate_new layout with an extra drop-down button. When the field is
 * editable, both the date button and the drop-down open a themed picker; when read-only, neither
 * gets a listener. It reuses TTDate's date state and notifications but draws the button its own
 * way: an empty date shows a gray placeholder and hides the clear button, while a set date hides
 * the drop-down and shows the clear button only if the field is editable and clearable. The stored
 * Context supplies strings, colors and theme, separate from the Activity passed to createView.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;

import java.util.Calendar;

public class TTDateNew extends TTDate {

	private ImageButton dropDownButton;
	private Context context;
	
	/**
	 * Builds its own Field from the description, with acceptNull taken from the caller.
	 */
	public TTDateNew(String description, boolean acceptNull,
			Context context, TaskExecutionManager taskExecutionManager) {
		this(new Field(true, description, acceptNull, 0, "D"), context, taskExecutionManager);
		
	}

	public TTDateNew(String description, Context context, boolean clearable, TaskExecutionManager taskExecutionManager) {
		this(new Field(true, description, true, 0, "D"), context, taskExecutionManager);
		// Set after the delegated constructor has already made clearable true, so the caller's
		// value wins.
		this.clearable = clearable;
	}

	public TTDateNew(String description, Context context, TaskExecutionManager taskExecutionManager) {
		this(new Field(true, description, true, 0, "D"), context, taskExecutionManager);
	}	
	
	public TTDateNew(Field field, Context context, TaskExecutionManager taskExecutionManager) {
		super(field, R.layout.ttdate_new, taskExecutionManager);
		this.context = context;
		// Clearable by default.
		this.clearable = true;
	}	
	
	@Override
	protected void inflateComponent(final Activity activity, View view) {
		this.datePickerButton = (Button) view.findViewById(R.id.ttDateButton);
		this.clearButton = (ImageButton) view.findViewById(R.id.ttDateClearButton);
		this.dropDownButton = (ImageButton) view.findViewById(R.id.ttDateDropDownButton);
		
		// Unlike TTDate, this version does not call setEnabled; a read-only field just has the
		// drop-down hidden and no click listeners.
		if (!field.isEditable()) {
			dropDownButton.setVisibility(View.GONE);
		} else {
			View.OnClickListener openDatePickerListerner = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Calendar c = Calendar.getInstance();

					if (date != null) {
						c.setTime(date);
					}

					final int mDay = c.get(Calendar.DAY_OF_MONTH);
					int mMonth = c.get(Calendar.MONTH);
					int mYear = c.get(Calendar.YEAR);

					DatePickerDialog dpd = getDatePickerDialogByInterfaceVersion(activity, mDay, mMonth, mYear);

					dpd.show();
				}
			};
			
			datePickerButton.setOnClickListener(openDatePickerListerner);
			dropDownButton.setOnClickListener(openDatePickerListerner);
		}
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The drop-down is shown again because updateDatePickerButton only ever hides it;
				// the redraw then shows the placeholder and hides the clear button.
				TTDateNew.this.date = null;
				TTDateNew.this.dropDownButton.setVisibility(View.VISIBLE);
				updateDatePicker();
				notifyValueChangedByUser();
				notifyValueChanged(true);
			}
		});
	}
	
	/**
	 * Takes day, month, year, but passes them to DatePickerDialog as year, month, day, using the
	 * DialogTheme style.
	 */
	private DatePickerDialog getDatePickerDialogByInterfaceVersion(final Context context, int day, int month, int year) {
		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				onDateSelected(year, monthOfYear, dayOfMonth);
				notifyValueChangedByUser();
			}
		};
		
		DatePickerDialog datePickerDialog = new DatePickerDialog(context, R.style.DialogTheme, dateSetListener, year, month, day);
		
		return datePickerDialog;
	}
	
	@Override
	protected void compoundDrawablesWithIntrinsicBounds() {
		// Shows the date icon only when the theme enables field type icons; 0 means no drawable.
		int iconImage = new CustomThemeService(context).getCustomTheme().isShowFieldTypeIcon() ? R.drawable.icon_component_date : 0;
		
		this.datePickerButton.setCompoundDrawablesWithIntrinsicBounds(iconImage, 0, 0, 0);
	}

	@Override
	protected void updateDatePickerButton() {
		// Needs both buttons, so it does nothing until inflateComponent has run.
		if (this.datePickerButton == null || this.clearButton == null) return;

		// Example: date set, editable, clearable false gives GONE; all three true gives VISIBLE.
		clearButton.setVisibility(date != null && field.isEditable() && clearable ? View.VISIBLE : View.GONE);
		
		if( date == null ){
			// The dateFormatString resource serves as placeholder text, in the lighter gray_3
			// color.
			datePickerButton.setText(context.getResources().getString(R.string.dateFormatString));
			datePickerButton.setTextColor(ContextCompat.getColor(context, R.color.gray_3));
		}
		else{
			DateFormatter df = new DateFormatter();
			String selectedDate = df.convertDateToStringLocalizedFormat(date);
			
			// Once a date is shown the drop-down stays hidden until the clear button restores it.
			this.dropDownButton.setVisibility(View.GONE);
			datePickerButton.setText(selectedDate);
			datePickerButton.setTextColor(ContextCompat.getColor(context, R.color.gray_5));
		}
	}	
}
