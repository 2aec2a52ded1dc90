/*
 * Decides whether finalizing the activity from the fields screen is allowed and, if so, whether
 * data must be saved first. With an item list, finalizing is only possible from the first page
 * with no user edits, and then skips saving. Without one, changes from the user or from
 * expressions require the last page and a save; with no changes, the first page finalizes without
 * saving if the section already has history, and otherwise saves. Every refusal sets the
 * cannot-quit message and marks the result for undo.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;

public class ActionActivityFieldsFinalizeActivity extends LinkedAction {
	private int currentFieldsPage;
	private boolean isFirstPage;
	private boolean isLastPage;

	public ActionActivityFieldsFinalizeActivity(Activity activity, int currentFieldsPage, boolean isFirstPage, boolean isLastPage) {
		super(activity, true);
		
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
		
		this.currentFieldsPage = currentFieldsPage;
		this.isFirstPage = isFirstPage;
		this.isLastPage = isLastPage;
	}
	
	@Override
	public void saveStateForRestore() {}

	@Override
	public void undoAction() {}

	@Override
	public void doAction() {
		// With an item list, being on any page past the first is enough to refuse, even with no
		// edits.
		if(thereAreItemsOnSection()) {
			if(FieldsPagesManager.getInstance().getValueChanged().isValueChangedByUser() || !isFirstPage)
				showCantFinalizeMessage();
			else
				finalizeWithoutSave();
		} else {
			// Here values set by expressions count as changes too, unlike the item-list branch,
			// which looks only at user edits.
			boolean thereIsValuesChanged = FieldsPagesManager.getInstance().getValueChanged().isValueChangedByUser() ||
					FieldsPagesManager.getInstance().getValueChanged().isValueChangedByExpressionValue();
			
			if(thereIsValuesChanged) {
				
				if(isLastPage)
					saveAndFinalize();
				else
					showCantFinalizeMessage();
				
			} else {
				
				// With no changes, only the first page may finalize; existing field history for
				// the section means there is already saved data, so the save step is skipped.
				if(isFirstPage) {
					TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
					long sectionId = taskExecutionManager.getCurrentSection().getId();
					FieldHistoricalService service = new FieldHistoricalService(getActivity());
					if(service.hasSomeHistoricalFromSection(sectionId, taskExecutionManager))
						finalizeWithoutSave();
					else
						saveAndFinalize();
					
				} else
					showCantFinalizeMessage();
					
			}
		}
	}

	private boolean thereAreItemsOnSection() {
		return TaskExecutionManager.getInstance().isUsingItemList();
	}

	private void saveAndFinalize() {
		getResult().setNextAction(new ActionActivityFieldsSaveAndFinalizeActivity(getActivity(), currentFieldsPage));
	}

	private void finalizeWithoutSave() {
		getResult().setNextAction(new ActionActivityFieldsFinalizeActivityWithoutSave(getActivity(), TaskExecutionManager.getInstance().getCurrentItem()));
	}
	
	private void showCantFinalizeMessage() {
		getResult().setMessage(getCantFinalizeMessage());
		getResult().setUndo(true);
	}

	/**
	 * If the string lookup throws, the message falls back to an empty string instead of failing
	 * the action.
	 */
	private String getCantFinalizeMessage() {
		try{
			return getActivity().getString(R.string.fields_cant_quit);
		}catch (Exception e) {
			return "";
		}
	}
}
