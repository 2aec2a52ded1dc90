/*
 * Shows the list's loaded data as a read-only table instead of check boxes: a header row of field
 * names, one row per entry of externalValuesList, and a last row with the element count. It reuses
 * TTMultipleList's data loading but replaces the check box hooks with empty ones, so the inherited
 * getAnswerListValue always returns an empty list. Cells that match the date pattern are shown in
 * the device locale's format. refreshContent does nothing, so the table built in createView is
 * never rebuilt.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TTMultipleListAsGridView extends TTMultipleList {

	private CustomTheme customTheme;
	private DateFormatter dateFormatter;

	/**
	 * The super constructor loads the options before the formatter and theme exist; loading uses
	 * neither.
	 */
	public TTMultipleListAsGridView(Field field, Context context, TaskExecutionManager taskExecutionManager) {
		super(field, context, R.layout.ttmultiplelistasgrid, taskExecutionManager);
		dateFormatter = new DateFormatter();
		customTheme = new CustomThemeService(context).getCustomTheme();
	}

	@Override
	public View createView(Activity activity, boolean requestFocus) {
		View view = super.createView(activity);
		TableLayout tableLayout = view.findViewById(R.id.ttMultipleListGridTableView);

		addFieldsNames(activity, tableLayout);
		addValues(activity, tableLayout);
		createCountElementsLabel(activity, tableLayout);
		
		return view;
	}


	private void addFieldsNames(Activity activity, TableLayout tableLayout) {
		TableRow tableFieldsNamesRow = new TableRow(activity);
		boolean isTitle = true;
		List<String> fieldsNames = getDataSource().getBufferedData().getFieldsNamesToShow();

		for (String fieldName : fieldsNames) {
			tableFieldsNamesRow.addView(createTitleLabel(activity, fieldName, isTitle));
		}

		tableLayout.addView(tableFieldsNamesRow);
	}
	
	private void addValues(Activity activity, TableLayout tableLayout) {
		boolean isTitle = false;
		
		// Each inner list becomes one row, its cells in list order.
		for (List<String> childList : externalValuesList) {
			TableRow tableValuesRow = new TableRow(activity);
			
			for (String content: childList) {
				tableValuesRow.addView(createTitleLabel(activity, content, isTitle));
			}
			
			tableLayout.addView(tableValuesRow);
		}
	}
	
    /**
     * Used for header and data cells alike; isTitle picks the styling, and every text first passes
     * through date formatting.
     */
    private View createTitleLabel(Activity activity, String titleLabel, boolean isTitle) {

        TextView row = new TextView(activity);
        titleLabel = getElementValueFormatted(titleLabel);
        row.setText(titleLabel);
        row.setPadding(25, 25, 25, 25);

        int color = activity.getResources().getColor(R.color.black_1);
        row.setTextColor(color);

        if (isTitle)
            configureTitle(row);
         else
            row.setBackgroundResource(R.drawable.ttmultiplelistasgrid_data);

        return row;
    }

    /**
     * Header cells get the theme's primary color, a one-pixel black border, bold text and the
     * button group text color.
     */
    private void configureTitle(TextView row) {

		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		shape.setColor(customTheme.getComponentsPrimaryColor());
		shape.setStroke(1, ContextCompat.getColor(context, R.color.black_1));
		row.setBackground(shape);
		row.setTypeface(null, Typeface.BOLD);
		int buttonTextColor = customTheme.getColorByButtonGroup(context);
		row.setTextColor(buttonTextColor);
    }
	
	/**
	 * Values that do not match the date pattern are returned unchanged.
	 */
	private String getElementValueFormatted(String elementValue) {
		String formattedValue = elementValue;
		
		if (dateFormatter.matchesWithDatePattern(elementValue)) {
			Date date = dateFormatter.convertStringDBFormatToDate(elementValue);
			formattedValue = dateFormatter.convertDateToStringLocalizedFormat(date, Locale.getDefault());
		}
		
		return formattedValue;
	}
	
	private void createCountElementsLabel(Activity activity,TableLayout tableLayout) {
		TableRow tableValuesRow = new TableRow(activity);
		boolean isTitle = true;
		
		tableValuesRow.addView(createTitleLabel(activity, activity.getResources().getString(R.string.countElementsToFieldGrid), isTitle));
		// The count is the number of loaded options.
		tableValuesRow.addView(createTitleLabel(activity, String.valueOf(descriptions.size()), isTitle));

		tableLayout.addView(tableValuesRow);
	}
	
	/**
	 * All-false flags of the list's size, so no option ever counts as selected.
	 */
	@Override
	protected boolean[] getSelectedFlagsFromCheckBoxes() {
		return new boolean[getListSize()];
	}	
	
	@Override
	public void refreshContent() {}

	@Override
	protected void setSelectedFlagsToCheckBoxes() {}

	@Override
	protected void addCheckBoxesToContainerView(Activity activity, boolean requestFocus) {}

}
