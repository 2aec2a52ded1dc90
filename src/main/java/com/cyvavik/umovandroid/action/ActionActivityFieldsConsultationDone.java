package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Item;

/**
 * "Done" on a consultation section's fields: nothing is kept, so the item is left (cancelled
 * without confirmation) and the flow goes back from the fields screen.
 */
public class ActionActivityFieldsConsultationDone extends LinkedAction {

	private Item item;

	public ActionActivityFieldsConsultationDone(Activity activity, Item item) {
		super(activity, true);
		this.item = item;
	}

	@Override
	public void doAction() {
		getResult().setNextAction(new ActionCancelItem(getActivity(), item, ActionCancelItem.MODE_DELETE_DATA,
				TaskExecutionManager.getInstance().getCurrentSection()));
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}
}
