/*
 * Shows a field's options as a column of check boxes and converts between the checked boxes and a
 * list of SimpleModel answers. Options come from the data source's buffered data, ordered by
 * DatasetColumnOrderOnListFieldManager at construction and on refresh, or from the descriptions
 * and codes passed in; getCodes, getDescriptions and getObjectsIds choose between the two sets by
 * whether the section field is a fake field. The selection lives in selectedFlags, indexed like
 * the codes. setAnswer fills it by matching codes and pushes it to the boxes on the main thread,
 * and getAnswerListValue reads it back from the boxes.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.vo.ListableObject;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TTMultipleList extends TTList {

	protected LinearLayout checkBoxContainer;
	protected List<String> codes;
	protected List<String> objectsIds;
	protected List<List<String>> externalValuesList;
	protected List<String> descriptions;
	/**
	 * One flag per option index, sized from getListSize when an answer is set; readers check
	 * indexes against its length because the box count can differ.
	 */
	protected boolean[] selectedFlags;
	protected Context context;
	private Activity activity;
	private View view;
	/**
	 * Passed-in options, used instead of the loaded ones whenever the section field is a fake
	 * field.
	 */
	private List<String> fakeDescriptions;
	private List<String> fakeCodes;

	/**
	 * The delegated constructor has already loaded the data source options; these lists sit beside
	 * them and are picked by getCodes and getDescriptions.
	 */
	public TTMultipleList(Field field, Context context, int layoutResId, List<String> descriptions, List<String> codes, TaskExecutionManager taskExecutionManager) {
		this(field, context, layoutResId, taskExecutionManager);
		fakeDescriptions = descriptions;

		if (codes == null) {
			createFakeCodes(descriptions);
		} else {
			fakeCodes = codes;
		}
	}
	
	public TTMultipleList(Field field, Context context, TaskExecutionManager taskExecutionManager) {
		this(field, context, R.layout.ttmultiplelist_new, taskExecutionManager);
	}
	
	public TTMultipleList(Field field, Context context, int layoutResId, TaskExecutionManager taskExecutionManager) {
		super(field, layoutResId, context, taskExecutionManager);
		this.context = context;
		loadAvailableElements();
	}
	
	/**
	 * Builds a Field from the section field name and delegates with the default layout and the
	 * given lists.
	 */
	public TTMultipleList(String sectionFieldName, Context context, List<String> descriptions, List<String> codes, TaskExecutionManager taskExecutionManager) {
		this(new Field(true, sectionFieldName, true, 0, "L"), context, R.layout.ttmultiplelist_new, descriptions, codes, taskExecutionManager);
	}
	
	/**
	 * The selection is exposed only through getAnswerListValue, so the single-value answer is
	 * always empty.
	 */
	@Override
	public String getAnswer() {
		return "";
	}
	
	@Override
	public String getAnswerExternalValue() {
		return "";
	}
	
	@Override
	public void setAnswer(String answerIdentifier) {}
	
	/**
	 * A null ListableObject is replaced by an empty one, so the ordering manager gets empty lists
	 * and the field shows the empty-list message.
	 */
	private void loadAvailableElements() {
		ListableObject listableObject = getDataSource().getBufferedData().toListableObject();

		if (listableObject == null) {
			listableObject = new ListableObject();
		}
		
		DatasetColumnOrderOnListFieldManager datasetColumnOrderOnListFieldManager = new DatasetColumnOrderOnListFieldManager(field, listableObject.getListIdentifiers(), listableObject.getListValues(), listableObject.getListObjectIds(), listableObject.getOrderColumnValues(), listableObject.getExternalValuesList());
		datasetColumnOrderOnListFieldManager.doOrder();
		
		codes = datasetColumnOrderOnListFieldManager.getOrderedIdentifiers();
		descriptions = datasetColumnOrderOnListFieldManager.getOrderedValues();
		objectsIds = datasetColumnOrderOnListFieldManager.getOrderedObjectsIds();
		externalValuesList = datasetColumnOrderOnListFieldManager.getExternalValuesList();
	}

	// Codes are the positions of the descriptions when none were given
	private void createFakeCodes(List<String> fakeDescriptions) {
		// Example: descriptions ["A", "B", "C"] give codes ["0", "1", "2"]; null descriptions give
		// no codes.
		fakeCodes = new ArrayList<>();

		if (fakeDescriptions == null) {
			fakeDescriptions = new ArrayList<>();
		}

		for (int index = 0; index < fakeDescriptions.size(); index++) {
			fakeCodes.add(String.valueOf(index));
		}
	}
	
	protected int getListSize() {
		return getCodes().size();
	}

	protected List<String> getCodes() {
		return getSectionField().isFakeField() ? fakeCodes : codes;
	}
	
	protected List<String> getDescriptions() {
		return getSectionField().isFakeField() ? fakeDescriptions : descriptions;
	}

	/**
	 * Fake fields have no object ids; getAnswerListValue skips object ids for them, so the empty
	 * list is never indexed.
	 */
	protected List<String> getObjectsIds() {
		return getSectionField().isFakeField() ? new Vector<>() : objectsIds;
	}
	
	@Override
	public View createView(Activity activity, boolean requestFocus) {
		view = super.createView(activity);
		this.activity = activity;

		checkBoxContainer =	view.findViewById(R.id.ttMultipleListLayoutCheckBoxes);

		// An empty list shows a message instead of boxes; otherwise the boxes are built, then any
		// flags set before the view existed are applied.
		if (!addTextViewWhenEmptyList()) {
			this.addCheckBoxesToContainerView(activity, requestFocus);
			updateCheckBoxesValues();
		}

		return view;
	}

	protected boolean isSectionFieldWithStructuralFunctionPaymentSplit() {
		return getSectionField().isStructuralFunctionPaymentSplit();
	}
	
	// Check boxes may only be touched on the main thread
	private void updateCheckBoxesValues() {
		// Without a container or flags there is nothing to apply.
		if (checkBoxContainer != null && selectedFlags != null) {
			if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
				setSelectedFlagsToCheckBoxes();
				componentUpdated = true;
			} else { 
				// While the post is pending, componentUpdated stays false so
				// getSelectedFlagsFromCheckBoxes does not read the stale box states back over the
				// new flags.
				componentUpdated = false;
				Handler threadHandler = new Handler(Looper.getMainLooper());
				threadHandler.post(new Runnable() { 
				@Override
				 public void run() {
					setSelectedFlagsToCheckBoxes();
					componentUpdated = true;
				}
			  });
			}
		}
	}
	
	protected void addCheckBoxesToContainerView(Activity activity, boolean requestFocus) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Clears earlier rows so a refresh does not append a second set of boxes.
		checkBoxContainer.removeAllViewsInLayout();
		
		for (int i = 0; i < getListSize(); i++) {
			View newCheckBoxContainerItem = inflater.inflate(R.layout.ttmultiple_list_new_item, null);
			final CheckBox checkbox = newCheckBoxContainerItem.findViewById(R.id.ttMultipleListItemCheckBox);
			Button checkboxDescription = newCheckBoxContainerItem.findViewById(R.id.ttMultipleListItemDescription);

			if (field.isEditable()) {
				// Tapping the description toggles the box by hand; tapping the box itself has
				// already toggled it, so only the image is redrawn.
				checkboxDescription.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						checkbox.setChecked(!checkbox.isChecked());
						updateCheckBoxImage(checkbox);
						doNotifications();
					}
				});

				checkbox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						updateCheckBoxImage(checkbox);
						doNotifications();
					}
				});
			} else {

				checkboxDescription.setTextColor(ContextCompat.getColor(context, R.color.gray_5));
				checkbox.setClickable(false);
				// Read-only lists show grayed descriptions and boxes that cannot be tapped.
				checkbox.setVisibility(View.VISIBLE);
			}

			
			checkboxDescription.setText(getDescriptions().get(i));

			// Only the first box can take the initial focus.
			if (i == 0) {
				setFocus(checkbox, requestFocus);
			}
			
			checkBoxContainer.addView(newCheckBoxContainerItem);
		}
	}

	protected void setSelectedFlagsToCheckBoxes() {
		for (int i = 0; i < checkBoxContainer.getChildCount(); i++) {
			CheckBox checkBox = checkBoxContainer.getChildAt(i).findViewById(R.id.ttMultipleListItemCheckBox);

			// For a payment split section every box is checked, whatever the flags say; boxes
			// beyond the flags array are left unchecked.
			if (isSectionFieldWithStructuralFunctionPaymentSplit()) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(i < selectedFlags.length ? selectedFlags[i] : false);
			}

			updateCheckBoxImage(checkBox);
		}
	}

	protected boolean[] getSelectedFlagsFromCheckBoxes() {
		if (selectedFlags == null) {
			// Created lazily with one false flag per option when no answer has been set yet.
			selectedFlags = new boolean[getListSize()];
		}

		if (isSectionFieldWithStructuralFunctionPaymentSplit()) {
			for (int i = 0; i < selectedFlags.length; i++) {
				selectedFlags[i] = true;
			}
		} else {
			// Box states are copied only when the boxes exist and no main-thread update is
			// pending; otherwise the stored flags are returned unchanged.
			if (checkBoxContainer != null && componentUpdated) {
				for (int i = 0; i < checkBoxContainer.getChildCount(); i++) {
					View childCheckBoxContainerItem = checkBoxContainer.getChildAt(i);
					CheckBox checkboxItem = childCheckBoxContainerItem.findViewById(R.id.ttMultipleListItemCheckBox);

					if (i < selectedFlags.length) {
						selectedFlags[i] = checkboxItem.isChecked();
					}
				}
			}
		}

		return selectedFlags;
	}
	
	private void setSelectedFlags(boolean[] selectedFlags) {
		this.selectedFlags = selectedFlags;
		
		// With no options there are no boxes to update.
		if (getListSize() > 0) {
			updateCheckBoxesValues();
		}
	}
	
	@Override
	public void setAnswer(String answerIdentifier, String answerValue, List<SimpleModel> simpleModelIdentifierList) {
		this.setAnswer(simpleModelIdentifierList, true);
	}

	/**
	 * Example: codes ["0", "1"], descriptions ["A", "B"] and one model with id "1" and description
	 * "B" give flags [false, true]; with compareWithDescription false only the id must match.
	 * Models that match nothing are ignored, and an empty model list clears every flag.
	 */
	private void setAnswer(List<SimpleModel> simpleModelIdentifierList, boolean compareWithDescription) {
		boolean[] selectedFlags = new boolean[getListSize()];

		if (getListSize() > 0) {
			for (int i = 0; i < selectedFlags.length; i++) {
				String code = getCodes().get(i);
				String description = getDescriptions().get(i);
				boolean matchCriteria;

				for (SimpleModel simpleModelObjectIdentifier : simpleModelIdentifierList) {
					if (compareWithDescription){
						matchCriteria =
							simpleModelObjectIdentifier.getAlternativeId().equals(code) &&
							simpleModelObjectIdentifier.getDescription().equals(description);
					} else {
						matchCriteria = simpleModelObjectIdentifier.getAlternativeId().equals(code);
					}

					if (matchCriteria) {
						selectedFlags[i] = true;
						break;
					}
				}
			}
		}

		setSelectedFlags(selectedFlags);
	}

	@Override
	public List<SimpleModel> getAnswerListValue()
	{
		List<SimpleModel> simpleModels = new ArrayList<SimpleModel>();
		// Each checked index becomes a SimpleModel with that option's code and description, plus
		// its object id when the field is not fake.
		boolean[] collumnSelectedFlags = getSelectedFlagsFromCheckBoxes();
		
		for (int i = 0; i < getListSize(); i++) {
			if ((i < collumnSelectedFlags.length) && collumnSelectedFlags[i]) {
				SimpleModel simpleModel = new SimpleModel();
				String alternativeId = getCodes().get(i);
				String description = getDescriptions().get(i);

				simpleModel.setAlternativeId(alternativeId);
				simpleModel.setDescription(description);

				if (!getSectionField().isFakeField()) {
					String objectId = getObjectsIds().get(i);
					simpleModel.setObjectId(objectId);
				}

				simpleModels.add(simpleModel);
			}
		}
		
		return simpleModels;
	}
	
	@Override
	public boolean isMediaType() {
		return false;
	}

	@Override
	public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) {
		// Expression values carry no descriptions, so they are matched by code only. Any exception
		// clears the stored expression value and unchecks every option through an empty answer.
		try {
			setLastValueSettedByValueExpressions(expressionValue.toJsonString());

			List<SimpleModel> simpleModels = getSimpleModels(expressionValue.toList());
			setAnswer(simpleModels, false);
		} catch (Exception e) {
			setLastValueSettedByValueExpressions("");
			String answerIdentifier = "";
			String answerDescription = "";
			List<SimpleModel> simpleModels = new ArrayList<>();
			setAnswer(answerIdentifier, answerDescription, simpleModels);
		}
	}

	private List<SimpleModel> getSimpleModels(List<SimpleModel> simpleModels) {
		// A single id holding several ids joined by "@" is split into one model per id.
		if (simpleModels.size() == 1) {
			String value = simpleModels.get(0).getAlternativeId();

			if (value.contains("@")) {
				simpleModels = getIdsSeparatedByAt(value);
			}
		}

		return simpleModels;
	}

	private List<SimpleModel> getIdsSeparatedByAt(String value) {
		// Example: "3@7" gives models with ids "3" and "7" and empty descriptions; String.split
		// drops trailing empty parts, so "3@" gives only "3".
		String[] ids = value.split("@");
		List<SimpleModel> simpleModels = new ArrayList<>(ids.length);

		for (String id : ids) {
			SimpleModel simpleModel = new SimpleModel(id, "", "");
			simpleModels.add(simpleModel);
		}

		return simpleModels;
	}


	@Override
	public String getFormattedListElementsWithAnswer() {
		// Example: descriptions ["A", "B"] with flags [true, false] give "\n[x] A\n[  ] B"; an
		// empty list gives "".
		StringBuilder formattedElementsStringBuilder = new StringBuilder();
		boolean[] collumnSelectedFlags = getSelectedFlagsFromCheckBoxes();
		
		int i = 0;
		while (i < getListSize()) {
			if (i == 0) {
				formattedElementsStringBuilder.append('\n');
			}
			
			if (collumnSelectedFlags[i]) {
				formattedElementsStringBuilder.append("[x] ");
				formattedElementsStringBuilder.append(getDescriptions().get(i));
			} else {
				formattedElementsStringBuilder.append("[  ] ");
				formattedElementsStringBuilder.append(getDescriptions().get(i));
			}

			i++;

			if (i < getListSize()) {
				formattedElementsStringBuilder.append('\n');
			}
		}
		
		return formattedElementsStringBuilder.toString();
	}

	@Override
	public void refreshContent() {
		// The current answer is read before reloading and reapplied by code and description, so a
		// selection survives only for options that still exist with the same code and description.
		List<SimpleModel> previousAnswer = getAnswerListValue();
		super.refreshContent();
		loadAvailableElements();
		setAnswer(previousAnswer, true);

		if (activity != null) {
			// View changes are posted to the UI thread. When the list is now empty the empty-list
			// message is shown instead of the boxes.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (getListSize() > 0) {
						addCheckBoxesToContainerView(activity, false);
						updateCheckBoxesValues();
					} else {
						addTextViewWhenEmptyList();
					}
				}
			});
		}
	}

	protected boolean addTextViewWhenEmptyList() {
		// Returns true whenever the list is empty, even when no activity exists yet to show the
		// message.
		if (getListSize() > 0) {
			return false;
		}

		if (activity != null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			checkBoxContainer.removeAllViewsInLayout();

			View newCheckBoxContainerItem = inflater.inflate(R.layout.ttmultiple_list_new_item, null);
			TextView textViewWhenEmptyList = newCheckBoxContainerItem.findViewById(R.id.ttMultipleListItemMessageWhenEmptyList);

			textViewWhenEmptyList.setVisibility(View.VISIBLE);

			// The message tells editable fields apart from read-only ones.
			if (getSectionField().isEditable()) {
				textViewWhenEmptyList.setText(context.getResources().getString(R.string.emptyFieldListValuesEditable));
			} else {
				textViewWhenEmptyList.setText(context.getResources().getString(R.string.emptyFieldListValuesNotEditable));
			}

			checkBoxContainer.addView(newCheckBoxContainerItem);
		}

		return true;
	}

	private void updateCheckBoxImage(CheckBox checkbox) {
		// Checked boxes are filled with the theme's primary color when editable and gray when
		// read-only; unchecked boxes are white.
		if(checkbox.isChecked()) {
			checkbox.setButtonDrawable(R.drawable.icon_boolean_true);

			if (field.isEditable()) {
				checkbox.setBackgroundColor(themeService.getCustomTheme().getComponentsPrimaryColor());
			} else {
				checkbox.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_5));
			}

		} else {
			checkbox.setButtonDrawable(R.drawable.icon_option_not_selected);
			checkbox.setBackgroundColor(Color.WHITE);
		}
	}

	/**
	 * A user tap raises both the user-change and the general value-change notifications.
	 */
	private void doNotifications() {
		notifyValueChangedByUser();
		notifyValueChanged(true);
	}
}
