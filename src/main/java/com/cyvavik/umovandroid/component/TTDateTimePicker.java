/*
 * Builds a compound view with a label, a date button and a time button that together edit one
 * Calendar. init inflates the layout, wires both buttons, then seeds the calendar with the current
 * moment, which also writes the first button texts. Each button opens a platform picker dialog
 * prefilled from the calendar. The picked values are copied back by setSelectedDate or
 * setSelectedTime, which also refresh that button's text, and getSelectedDateTime reads the
 * combined result.
 */
package com.cyvavik.umovandroid.component;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.ValidateUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TTDateTimePicker extends LinearLayout {
	
	private View layoutView;
	private TextView label;
	private Button datePickerButton;
	private Button timePickerButton;
	/**
	 * Single holder of the selected moment; a date edit changes only year, month and day, and a
	 * time edit only hour through millisecond, so each dialog keeps the other's part intact.
	 */
	private Calendar calendar;
	/**
	 * Read only when the time dialog opens, to choose between 12-hour and 24-hour mode.
	 */
	private SystemParameters systemParameters;
	
	public TTDateTimePicker(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Order matters: the buttons are looked up inside layoutView, so inflation comes first, and
	 * initiWithCurrentDateTime writes into both buttons, so it must follow their creation;
	 * calendar stays null until that last step.
	 */
	private void init() {
		systemParameters = new SystemParametersService(getContext()).getSystemParameters();
		inflateLayout();
		createDatePicker();
		createTimePicker();
		initiWithCurrentDateTime();
	}

	/**
	 * The label is looked up and filled only here, so without this call it keeps whatever text the
	 * layout gives it.
	 */
	public void setDescription(String description) {
		createLabel(description);
	}

	public Button getDatePickerButton() {
		return datePickerButton;
	}

	public Button getTimePickerButton() {
		return timePickerButton;
	}

	/**
	 * Before any dialog edit this still carries the seconds and milliseconds from construction
	 * time; after a time edit both are zero.
	 */
	public Date getSelectedDateTime() {
		return calendar.getTime();
	}

	private void inflateLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent the inflated root gets no layout parameters from its XML, and addView
		// then gives it default ones.
		layoutView = inflater.inflate(R.layout.ttdatetimepicker, null);
		addView(layoutView);
	}
	
	private void createLabel(final String description) {
		label = (TextView)layoutView.findViewById(R.id.ttdatetimepicker_label);
		label.setText(description);
	}
	
	private void createDatePicker() {
		datePickerButton = (Button)layoutView.findViewById(R.id.ttdatetimepicker_date);
		datePickerButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				int month = calendar.get(Calendar.MONTH);
				// Calendar.MONTH and DatePickerDialog both count months from zero (January is 0),
				// so the values pass through unchanged in both directions.
				int year = calendar.get(Calendar.YEAR);
				new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// This fresh calendar only carries the three picked fields;
						// setSelectedDate reads just those, so its time of day does not matter.
						final Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						setSelectedDate(calendar);
					}
				}, year, month, day).show();
			}
		});
	}

	private void setSelectedDate(final Calendar calendar) {
		this.calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
		this.calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
		this.calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
		// The button text comes from a separate calendar set to midnight of the chosen day,
		// formatted in the default locale's default date style.
		Calendar gregorianCalendar = new GregorianCalendar(this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH), this.calendar.get(Calendar.DAY_OF_MONTH));
		Date date = gregorianCalendar.getTime();
		datePickerButton.setText(DateFormat.getDateInstance().format(date));
	}
	
	private void createTimePicker() {
		timePickerButton = (Button)layoutView.findViewById(R.id.ttdatetimepicker_time);
		timePickerButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				// The last argument is the dialog's 24-hour flag, which is true whenever
				// isEnUsLocale returns false for the configured locale.
				new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						final Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						// Seconds and milliseconds are zeroed so a picked time is a whole minute,
						// e.g. 14:05 becomes 14:05:00.000.
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						setSelectedTime(calendar);
					}
				}, hour, minute, !ValidateUtils.instance.isEnUsLocale(systemParameters.getLocale()) ).show();
			}
		});
	}
	
	private void setSelectedTime(final Calendar calendar) {
		this.calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
		this.calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
		this.calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
		this.calendar.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
		// The display calendar joins the stored date with the argument's time; milliseconds are
		// dropped, and the short time style shows only hours and minutes.
		Calendar gregorianCalendar = new GregorianCalendar(this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH), this.calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
		Date dateTime = gregorianCalendar.getTime();
		timePickerButton.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(dateTime));
	}
	
	private void initiWithCurrentDateTime() {
		// Passing this.calendar to both setters copies its fields onto themselves; the calls are
		// made for their side effect of setting the two button texts.
		calendar = Calendar.getInstance();
		setSelectedDate(calendar);
		setSelectedTime(calendar);
	}
	
}
