/*
 * Label variant that inflates the ttlabel_new layout and binds its ttLabelNew TextView, reusing
 * TTLabel's text, font and telephone-link handling. Because this layout nests the TextView one
 * level deeper, blank text hides the grandparent LinearLayout instead of the direct parent.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;

public class TTLabelNew extends TTLabel {

	public TTLabelNew(Field sectionField, TaskExecutionManager taskExecutionManager) {
		super(sectionField, R.layout.ttlabel_new, taskExecutionManager);

	}

	@Override
	public View createView(Activity activity, boolean isSummaryMode) {
		View view = super.createView(activity);
		textView = (TextView) view.findViewById(R.id.ttLabelNew);
		setTextInLabelTextView(text, getSectionField());
		updateTextView();		
		setMaskTelephone();
		return view;
	}	

	@Override
	protected void setComponentVisibility(boolean isEmptyText) {
		int visibility = isEmptyText ? View.GONE : View.VISIBLE;
		((LinearLayout)textView.getParent().getParent()).setVisibility(visibility);
	}	

}
