/*
 * Shows a field's text as a read-only label whose content can later be replaced by answers or
 * expression values. The constructor seeds the text from the field description, and createView
 * binds the TextView, applies the field's font type and size, and turns telephone-like numbers
 * into dial links when the field is a dialing shortcut. setAnswer stores the new text and
 * updateTextView posts the display change to the UI thread. A pending-update flag makes getAnswer
 * return the stored text instead of the TextView's older contents until that post runs. After each
 * posted update, the label's parent layout is hidden when the text is blank.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.os.Parcel;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.type.FontSizeLabelFieldType;
import com.cyvavik.umovandroid.type.FontTypeLabelFieldType;

import java.util.regex.Pattern;

	public class TTLabel extends TTComponent {

	protected TextView textView;
	protected String text;
	private volatile boolean textUpdatePending;

	public TTLabel(Field sectionField, int viewResource, TaskExecutionManager taskExecutionManager) {
		super(sectionField, viewResource, taskExecutionManager);
		this.text = sectionField.getDescription();
	}

	@Override
	public View createView(Activity activity, boolean isSummaryMode) {
		View view = super.createView(activity);		
		textView = (TextView) view.findViewById(R.id.ttLabel);		
		// The text is set right away so the view shows it at once; updateTextView then repeats
		// this on the UI thread and, if the view counts as created, also applies the blank-text
		// visibility rule.
		setTextInLabelTextView(text, getSectionField());
		updateTextView();		
		setMaskTelephone();
		
		return view;
	}	
	
	protected void setMaskTelephone(){
		if(field.isDialingShortcut()){
			// Matches either a run of 7 to 16 digits, such as 5551234, or 4 to 8 digits, a hyphen
			// and 4 digits, such as 1234-5678; Linkify prefixes each match with tel:.
			String telephonePattern = "[0-9]{7,16}|[0-9]{4,8}?[-][0-9]{4}";
			Pattern telephoneLinkPattern = Pattern.compile(telephonePattern);
			Linkify.addLinks(textView, telephoneLinkPattern, "tel:");
		}
	}
	

	/**
	 * The flag is raised before posting, so a getAnswer call made before the Runnable runs keeps
	 * the new text instead of copying back what the TextView still shows.
	 */
	protected synchronized void updateTextView() {
		if (isViewCreated()) {
			textUpdatePending = true;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setTextInLabelTextView(text, getSectionField());
					textUpdatePending = false;
					componentUpdated = true;
					// text must be non-null here because of trim(); whitespace-only text such as "
					// " counts as empty and hides the label.
					setComponentVisibility(TextUtils.isEmpty(text.trim()));
				}
			});
		}
	}
	
	protected void setComponentVisibility(boolean isEmptyText){
		int visibility = isEmptyText ? View.GONE : View.VISIBLE;
		((LinearLayout)textView.getParent()).setVisibility(visibility);
	}

	@Override
	public String getAnswer() {
		// Once the view exists and no text update is pending, the answer is whatever the TextView
		// shows, and it is stored back into text.
		if (textView != null && !textUpdatePending)
			text = textView.getText().toString();
		return validateAnswer(text);
	}

	@Override
	public void setAnswer(String answer) {
		this.text = answer;
		updateTextView();
	}	

	@Override
	public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) {
		setLastValueSettedByValueExpressions(expressionValue.toJsonString());
		setAnswer(expressionValue.toString());		
	}

	@Override
	public void showView() {
		
		super.showView();
		
		// Falls back to the field description only when the view exists and the stored text is
		// null or empty.
		if(super.isViewCreated() && TextUtils.isEmpty(text))
			setTextInLabelTextView(getSectionField().getDescription(), getSectionField());		
	}
	
	public void setTextInLabelTextView(String text, Field sectionField){
		textView.setText(text);		
		textView.setTypeface(null, FontTypeLabelFieldType.instance.getFontType(sectionField.getFontTypeLabelField()).getTypeface());
		textView.setTextSize(FontSizeLabelFieldType.instance.getFontSizeType(sectionField.getFontSizeLabelField()).getSize());
	}

	@Override
	protected void writeComponentTypeToParcel(Parcel dest) {
		dest.writeInt(ComponentBaseType.LABEL_BASE_COMPONENT.getType());
	}	

	public TTLabel(Parcel in) {
		super(in);
	}	

	@Override
	public void copyPropertiesFromRestauredComponent(TTComponent restauredComponent) {
		super.copyPropertiesFromRestauredComponent(restauredComponent);
	}

	@Override
	protected void doBackupComponentProperties(Parcel dest) { }

	@Override
	public String getAnswerExternalValue() {
		return "";
	}	

	@Override
	public boolean hasValidContent() {
		return false;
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
