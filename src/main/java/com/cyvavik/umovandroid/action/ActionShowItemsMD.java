/*
 * Builds the intent that opens ActivityItemsMD for the current section. First it makes sure
 * search-item settings exist for that section. It then attaches the execution state, the
 * master-group navigation flag and whether the current location and section have additional item
 * info. For sections that do not allow duplicate items, it also attaches up to three display
 * fields and a flag saying whether any of them carries a value or validation expression. Services
 * are created once, in the constructor, and each run reads the current section and task from
 * TaskExecutionManager.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.AdditionalItemInfoService;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.SearchItemsSettingsService;
import com.cyvavik.umovandroid.service.ValidationExpressionService;
import com.cyvavik.umovandroid.service.ValueExpressionService;
import com.cyvavik.umovandroid.view.materialdesign.ActivityItemsMD;

/**
 * Action to show all items from a section
 */
public class ActionShowItemsMD extends LinkedAction {

	private AdditionalItemInfoService additionalItemInfoService;
	private SearchItemsSettingsService searchItemsSettingsService;
	private FieldService fieldService;
	private ValueExpressionService valueExpressionService;
	private ValidationExpressionService validationExpressionService;

	/**
	 * Defaults to false; callers set it through the setter before the action runs, and it is
	 * forwarded as an intent extra.
	 */
	private boolean actionFromMasterGroupNavigation;

	public ActionShowItemsMD(Activity activity) {
		super(activity, true);
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
		additionalItemInfoService = new AdditionalItemInfoService(getActivity());
		searchItemsSettingsService = new SearchItemsSettingsService(getActivity());
		fieldService = new FieldService(getActivity());
		valueExpressionService = new ValueExpressionService(getActivity());
		validationExpressionService = new ValidationExpressionService(getActivity());
	}

	public void setActionFromMasterGroupNavigation(boolean actionFromMasterGroupNavigation) {
		this.actionFromMasterGroupNavigation = actionFromMasterGroupNavigation;
	}

	@Override
	public void saveStateForRestore() {

	}

	@Override
	public void undoAction() {

	}

	@Override
	public void doAction() {
		Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();
		Task currentTask = TaskExecutionManager.getInstance().getCurrentTask();
		long locationId = currentTask.getLocationId();

		// Settings are created on demand, per section id, so each run finds a settings record for
		// the section.
		if (!searchItemsSettingsService.existsSearchItemsSettingsBySectionId(currentSection.getId())){
			searchItemsSettingsService.createSearchItemsSettingsBySection(currentSection);
		}

		// A snapshot of the execution state is passed to the items activity.
		ExecutionState executionState = new ExecutionStateService(getActivity()).getExecutionState();

		Intent intent = new Intent(getActivity(),
				ActivityItemsMD.class);

		intent.putExtra("com.cyvavik.umovandroid.view.ActivitySectionsNew.executionState", executionState);
		intent.putExtra("actionFromMasterGroupNavigation", actionFromMasterGroupNavigation);

		// Computed from the current task's location and the section on every run, so it reflects
		// the data as it is at this moment.
		intent.putExtra(
                "com.cyvavik.umovandroid.hasAdditionalItemInfo",
                additionalItemInfoService.hasAdditionalItemInfoByLocationAndSection(
                        locationId, currentSection.getId()));

		setSectionFieldsToShowOnListItems(intent);

		// Reuse an existing ActivityItemsMD, clearing the activities above it
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		getResult().setIntent(intent);
	}

	private void setSectionFieldsToShowOnListItems(Intent intent) {
		Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();
		// When duplicate items are allowed, no field extras and no expressions flag are added at
		// all.
		if (!currentSection.isAllowDuplicateItems()) {
			Field readOnlySectionField = fieldService.retrieveReadOnlySectionFieldToShowOnListItems(currentSection.getId());
			Field editableNumericTextField = fieldService.retrieveEditableNumericTextFieldToShowOnListItems(currentSection.getId());
			Field editableLogicField = fieldService.retrieveEditableLogicFieldToShowOnListItems(currentSection.getId());
			// Becomes true as soon as any displayed field has a value or validation expression.
			boolean mustExecuteExpressionsOnItemsList = false;

			if (readOnlySectionField != null) {
				mustExecuteExpressionsOnItemsList =
						valueExpressionService.thereIsValueExpressionByField(readOnlySectionField.getId())
								|| validationExpressionService.thereIsValidationExpressionByField(readOnlySectionField.getId());

				intent.putExtra("com.cyvavik.umovandroid.view.ActivitySectionsNew.readOnlySectionFieldToShowOnListItems", readOnlySectionField);
			}

			if (editableNumericTextField != null) {

				// Once the flag is true, later fields are still attached but no longer queried.
				// Example: if the read-only field has a value expression, the numeric and logic
				// fields are put without any expression lookup.
				if (!mustExecuteExpressionsOnItemsList) {
					mustExecuteExpressionsOnItemsList =
							valueExpressionService.thereIsValueExpressionByField(editableNumericTextField.getId())
									|| validationExpressionService.thereIsValidationExpressionByField(editableNumericTextField.getId());
				}

				intent.putExtra("com.cyvavik.umovandroid.view.ActivitySectionsNew.editableNumericTextFieldToShowOnListItems", editableNumericTextField);
			}

			if (editableLogicField != null) {
				if (!mustExecuteExpressionsOnItemsList) {
					mustExecuteExpressionsOnItemsList =
							valueExpressionService.thereIsValueExpressionByField(editableLogicField.getId())
									|| validationExpressionService.thereIsValidationExpressionByField(editableLogicField.getId());
				}

				intent.putExtra("com.cyvavik.umovandroid.view.ActivitySectionsNew.editableLogicFieldToShowOnListItems", editableLogicField);
			}

			// In this branch the flag is always sent, and it stays false when none of the three
			// fields exists.
			intent.putExtra("com.cyvavik.umovandroid.view.ActivitySectionsNew.mustExecuteExpressionsOnItemsList", mustExecuteExpressionsOnItemsList);
		}
	}

}
