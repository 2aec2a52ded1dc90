/*
 * Provides a single-choice list field. A button shows the chosen entry's description, or a
 * localized prompt when nothing is chosen, and tapping it runs ActionTTUniqueListShowListData. The
 * selection is three strings: identifier, description and object id. The two-string setters pass
 * it through the three-argument setAnswer, which keeps the pair only if the buffered data source
 * contains it or the field is fake, then posts the button text to the main thread. Fake fields
 * take their entries from a list given to the constructor. Expression values are matched against
 * data-source identifiers, and refreshContent re-checks the current selection.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionTTUniqueListShowListData;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.util.SectionFieldValuesConverter;
import com.cyvavik.umovandroid.lib.vo.ListableObject;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityListContent;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.view.lib.ViewController;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

public class TTUniqueList extends TTList implements View.OnClickListener {
	protected Button uniqueListButton;
	/**
	 * All three start empty; the identifier is the answer, the description is both the label and
	 * the external value, and the object id comes from the first model given to setAnswer.
	 */
	protected String selectedIdentifier = "", selectedDescription = "", selectedObjectId = "";
	
	private List<SimpleModel> fakeFieldData; 

	/**
	 * Create a new instance of TTUniqueList 
	 * @param field field to create the component 
	 * @param layoutResID screen layout id
	 */
	public TTUniqueList(Field field, int layoutResID, Context context, TaskExecutionManager taskIdentifier) {
		super(field, layoutResID, context, taskIdentifier);
	}
	
	public TTUniqueList(Field field, int layoutResID, Context context, List<SimpleModel> fakeFieldData, TaskExecutionManager taskIdentifier) {
		this(field, layoutResID, context, taskIdentifier);
		this.fakeFieldData = fakeFieldData;
	}

	public List<SimpleModel> getDataForFakeField() {
		return fakeFieldData;
	}
	
	@Override
	public View createView(Activity activity, boolean shouldFocus) {
		View view = super.createView(activity);
		uniqueListButton = (Button) view.findViewById(R.id.ttUnicListGroup);
		uniqueListButton.setOnClickListener(this);
		uniqueListButton.setEnabled(field.isEditable());

		if (!field.isEditable()) {
			uniqueListButton.setTypeface(uniqueListButton.getTypeface(), Typeface.ITALIC);
		}

		updateButton(getTextToShowOnButton());

		openListIfNeeded(shouldFocus);

		return view;
	}

	protected void openListIfNeeded(boolean shouldFocus){
		// Opens the list automatically only when focus is requested, the field is editable and
		// nothing is selected; posting delays the click until the current main-thread work,
		// including this createView, has finished.
		if(shouldFocus && field.isEditable() && TextUtils.isEmpty(selectedIdentifier)){
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					uniqueListButton.performClick();

				}
			});
		}
	}

	protected void updateButton(final String text){
		// Always posts, even from the main thread, so the text changes after the current message;
		// nothing happens if the view has not been created yet.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				if(uniqueListButton != null){
					uniqueListButton.setText(text);
				}
			}
		});
	}
	
	@Override
	public String getAnswer() {
		return validateAnswer(selectedIdentifier);
	}
	
	@Override
	public void setAnswer(String formatedText) {
		// Looks up the description and passes an empty model list, so selectedObjectId ends up
		// empty; an unknown identifier gives a null description, which fails the data-source check
		// and clears the selection unless the field is fake.
		setAnswer(formatedText, findExternalAnswer(formatedText), new ArrayList<SimpleModel>());
	}

	public void setAnswerWithoutSectionField(int answerId, String description) {
		// Skips the data-source check entirely and clears the object id.
		this.selectedIdentifier = String.valueOf(answerId);
		this.selectedDescription = description;
		this.selectedObjectId = "";
		updateButton(getTextToShowOnButton());
	}
	
	@Override
	public void setAnswer(String selectedIdentifier, String selectedDescription, List<SimpleModel> selectedIds) {
		// Identifier and description must both match one entry, ignoring case; ("7", "Red") is
		// kept only if some entry has alternative id "7" and description "red" in any case.
		if (getSectionField().isFakeField() || checkDataSourceContainsValue(selectedIdentifier,selectedDescription)) {
			this.selectedIdentifier = selectedIdentifier;
			this.selectedDescription = selectedDescription;
		} else {
			this.selectedIdentifier = "";
			this.selectedDescription = "";
		}

		// Only the first model's object id is kept; a null or empty list resets it to empty.
		if(selectedIds != null
				&& !selectedIds.isEmpty()){
			this.selectedObjectId = selectedIds.get(0).getObjectId();
		}else{
			this.selectedObjectId = "";
		}

		updateButton(getTextToShowOnButton());
	}

	@Override
	public String getAnswerExternalValue() {			
		return selectedDescription == null ? "" : selectedDescription;
	}
	
	private String findExternalAnswer(String answer) {
		if (answer != null && answer.length() > 0) {
			if (!field.isFakeField()) {
				// Identifiers and values are parallel lists, so the value at the matching index is
				// the description; this match is case-sensitive, while the fake-field branch below
				// ignores case.
				ListableObject datasource = getDataSource().getBufferedData().toListableObject();
				
				for(int i=0; i<datasource.getListIdentifiers().size(); i++){
					if(datasource.getListIdentifiers().get(i).equals(answer)){
						return datasource.getListValues().get(i);
					}
				}
			}else if(this.fakeFieldData != null){
				for(SimpleModel fakeFieldObj : fakeFieldData){
					if(fakeFieldObj.getAlternativeId().equalsIgnoreCase(answer)){
						return fakeFieldObj.getDescription();
					}
				}
			}
			
			return null;
		} else {
			return null;
		}
	}
	
	protected String getTextToShowOnButton(){
		if(field.isFakeField()){
			// For fake fields fakeFieldData must be non-null and non-empty, since its first entry
			// is the fallback label.
			return TextUtils.isEmpty(selectedDescription) ? this.fakeFieldData.get(0).toString() : selectedDescription;
		} else {
			return (selectedDescription != null && !selectedDescription.equals("") ? selectedDescription : LanguageService.getValue(ViewController.getCurrentActivity(), "field.list.select"));
		}
	}
	
	private boolean checkDataSourceContainsValue(String identifier, String description) {
		// With both strings empty nothing can match and the pair is rejected, which is how
		// setAnswer("") clears a non-fake field.
		if(!StringUtils.isEmpty(identifier) || !StringUtils.isEmpty(description)){
			ListableObject datasource = getDataSource().getBufferedData().toListableObject();
			
			// Loops over the identifier count but reads whole entries with get(i), so both views
			// of the list must have the same length.
			for (int i = 0; i < datasource.getListIdentifiers().size(); i++) {
				SimpleModel obj = datasource.get(i);
				if (obj.getAlternativeId().equalsIgnoreCase(identifier) && obj.getDescription().equalsIgnoreCase(description)) {
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}

	@Override
	public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) {
		setLastValueSettedByValueExpressions(expressionValue.toJsonString());
		if(isUsingLegacyModeOnExpressions()){
			expressionValue = convertExpressionValueForLegacyMode(expressionValue);
		}
		
		if(getDataSource().hasData()){
			List<String> identifiersRemoteList = null;
			ListableObject listObject = null;
			ActivityListContent listContent = getDataSource().getBufferedData();
			
			if(listContent != null){
				listObject = getDataSource().getBufferedData().toListableObject();
				if(listObject != null){
					identifiersRemoteList = listObject.getListIdentifiers();
				}
			}
			
			// A negative index, or no identifier list to search, clears the answer through
			// setAnswer("").
			int index = new SectionFieldValuesConverter().getIndexOfExpressionValueFromList(expressionValue, identifiersRemoteList);
			if(index >= 0 && listObject != null){				
				String identifierValue = listObject.getListIdentifiers().get(index);
				String descriptionValue = listObject.getListValues().get(index);
				String objectId = listObject.getListObjectIds().get(index);

				// The matched entry is wrapped in a model so that setAnswer also records its
				// object id.
				SimpleModel newSimpleModel = new SimpleModel();
				newSimpleModel.setAlternativeId(identifierValue);
				newSimpleModel.setExternalValue(descriptionValue);
				newSimpleModel.setObjectId(objectId);

				List<SimpleModel> listAnswerValues = new ArrayList<>();
				listAnswerValues.add(newSimpleModel);
				
				setAnswer(identifierValue, descriptionValue, listAnswerValues);
			}else{
				setAnswer("");
			}
		}else{
			setAnswer("");
		}
	}

	@Override
	public boolean isMediaType() {
		return false;
	}

	@Override
	public void onClick(View v) {
		new ActionTTUniqueListShowListData(this).execute();
	}
	
	private ExpressionValue convertExpressionValueForLegacyMode(ExpressionValue expressionValue) {
		if(expressionValue.toString() != null){
			// For example, "3@8" becomes two models, one built from "3" and one from "8", each
			// with two empty strings.
			String[] list = expressionValue.toString().split("@");
			
			Vector<SimpleModel> simpleModels = new Vector<SimpleModel>();
			
			for (String alternatedId : list) {
				SimpleModel simpleModel = new SimpleModel(alternatedId, "", "");
				simpleModels.addElement(simpleModel);
			}
			
			expressionValue = new ExpressionValue(simpleModels);
		}
		return expressionValue;
	}
	
	private boolean isUsingLegacyModeOnExpressions(){
		return new FeatureToggleService().getFeatureToggle().isLegacyModeOnListExpressions();
	}

	@Override
	public void onEditingEnded() {
	}

	@Override
	public List<SimpleModel> getAnswerListValue(){
		List<SimpleModel> simpleModelList = new ArrayList<>();

		// Returns one model only when both identifier and description are set; otherwise the list
		// is empty.
		if(!StringUtils.isEmpty(selectedIdentifier) && !StringUtils.isEmpty(selectedDescription)){
			SimpleModel model = new SimpleModel();
			model.setAlternativeId(selectedIdentifier);
			model.setDescription(selectedDescription);
			model.setObjectId(selectedObjectId);

			simpleModelList.add(model);
		}

		return simpleModelList;
	}

	@Override
	public void refreshContent() {
		super.refreshContent();

		resetAnswer();
	}

	private void resetAnswer(){
		try {
			// Re-applies the current pair after the base refresh so it is dropped if the data
			// source no longer contains it; passing null also clears selectedObjectId.
			setAnswer(selectedIdentifier, selectedDescription, null);
		} catch (FieldManipulationException e) {
			e.printStackTrace();
		}
	}

	public static void showMessageWhenEmptyList(Context context){
		// Shows the editable empty-list message with an empty title.
		String emptyFieldListValues = context.getResources().getString(R.string.emptyFieldListValuesEditable);
		MaterialDesignShowMessageService.getInstance(context).showSimpleMessage("",emptyFieldListValues, null, false, null);
	}

}
