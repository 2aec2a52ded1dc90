package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Item;

/**
 * Back from the first fields page of a section opened through a section field, with values
 * changed: the item is cancelled and the flow returns to the section the user came from.
 */
public class ActionActivityGoToOtherSectionAndCancelItem extends ActionCancelItem {

	public ActionActivityGoToOtherSectionAndCancelItem(Activity activity, Item item, int cancellationMode) {
		super(activity, item, cancellationMode, TaskExecutionManager.getInstance().getCurrentSection());
	}

	@Override
	protected void executeSuccessfulFlowAfterCancel() {
		getResult().setNextAction(new ActionGoToSectionBeforeSelectItemOfAnotherSectionBySectionFieldType(getActivity()));
	}
}
