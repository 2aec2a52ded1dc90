/*
 * Extends TTUniqueList with a drop-down icon, a clear button and automatic selection of the single
 * element offered by the data source, for fields that do not accept null. The clear button is
 * visible only while a description is selected, the field is editable and setDoNotShowClearButton
 * has not turned it off. Its visibility is recalculated after clearing and in each posted
 * updateButton run. Clearing and auto-selection both send notifyValueChanged(true) and
 * notifyValueChangedByUser.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;

import java.util.List;

public class TTUniqueListNew extends TTUniqueList {

	private ImageButton clearButton;

	private boolean doNotShowClearButton;

	public TTUniqueListNew(String fieldName, Context context, List<SimpleModel> fakeFieldData, TaskExecutionManager taskIdentifier, boolean acceptNull) {
		super(new Field(true, fieldName, acceptNull, 0, "L"), R.layout.ttuniquelist_new, context, fakeFieldData, taskIdentifier);
	}

	public TTUniqueListNew(Field field, Context context, TaskExecutionManager taskIdentifier) {
		super(field, R.layout.ttuniquelist_new, context, taskIdentifier);
	}

	@Override
	public View createView(Activity activity, boolean shouldFocus) {
		// The inherited one-argument createView bypasses TTUniqueList's two-argument version, so
		// the button lookup, listener and italic styling are repeated here against this layout's
		// ids.
		View view = super.createView(activity);
		
		uniqueListButton = (Button) view.findViewById(R.id.ttUniqueList);
		uniqueListButton.setOnClickListener(this);
		uniqueListButton.setEnabled(field.isEditable());
		
		if (!field.isEditable()) {
			uniqueListButton.setTypeface(uniqueListButton.getTypeface(), Typeface.ITALIC);
			view.findViewById(R.id.view2).setBackgroundColor(activity.getResources().getColor(R.color.white_1));
		}
		
		clearButton = (ImageButton)view.findViewById(R.id.ttUniqueListClearButton);
		clearButton.setOnClickListener(onClickClearList());
		
		// clearButton must be assigned before this call and before any posted updateButton run
		// reaches hideOrShowClearButtonIfNeeded.
		hideOrShowClearButtonIfNeeded();

		compoundDrawablesWithIntrinsicBounds();

		updateButton(getTextToShowOnButton());
		
		openListIfNeeded(shouldFocus);

		this.selectFirstElementWhenHasOneElementToList();
		
		return view;
	}

	private void selectFirstElementWhenHasOneElementToList(){
		// Skipped when a value is already chosen or an expression has set one, so auto-selection
		// never overrides either.
		if(!field.isAcceptNull() && TextUtils.isEmpty(selectedIdentifier) && TextUtils.isEmpty(getLastValueSettedByValueExpressions())){
			SimpleModel simpleModel = getDataSource().getFirstElementWhenUniqueListHasOneElement();

			if(simpleModel != null){
				try{
					// setAnswer still applies the data-source check and posts its own label; the
					// explicit updateButton then posts the description again.
					setAnswer(simpleModel.getAlternativeId());
					updateButton(simpleModel.getDescription());

					notifyValueChanged(true);
					notifyValueChangedByUser();
				}catch (FieldManipulationException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	private View.OnClickListener onClickClearList(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					setAnswer("");
					// For a fake field setAnswer("") keeps an empty identifier with a null
					// description, so the description is reset to an empty string here.
					selectedDescription = "";
					hideOrShowClearButtonIfNeeded();
					notifyValueChanged(true);
					notifyValueChangedByUser();
				}catch (Exception e) {
					e.printStackTrace();
					Log.e("FieldApp", " expection onClick ClearButton: ", e);
				}

			}
		};
	}
	
	@Override
	protected void updateButton(final String text){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				if(uniqueListButton != null){
					uniqueListButton.setText(text);
					// Recalculated on every label change because any setter may have changed the
					// description.
					hideOrShowClearButtonIfNeeded();
				}
				
			}
		});
	}
	
	private void hideOrShowClearButtonIfNeeded(){
		// The flag takes effect only the next time visibility is recalculated; setting it does not
		// hide the button by itself.
		if(doNotShowClearButton){
			clearButton.setVisibility(View.GONE);
		}else{
			if(!TextUtils.isEmpty(selectedDescription) && field.isEditable()){
				clearButton.setVisibility(View.VISIBLE);
			}else{
				clearButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void compoundDrawablesWithIntrinsicBounds() {
		// The arrow sits on the right and is removed for read-only fields.
		int dropDownAttr = field.isEditable() ? R.drawable.icon_drop_down : 0;
		uniqueListButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, dropDownAttr, 0);
	}

	@Override
	public void refreshContent() {
		super.refreshContent();
	}

	public void setDoNotShowClearButton(boolean doNotShowClearButton) {
		this.doNotShowClearButton = doNotShowClearButton;
	}
}
