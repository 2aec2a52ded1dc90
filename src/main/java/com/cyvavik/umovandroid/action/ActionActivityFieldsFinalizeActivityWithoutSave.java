package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Item;

/**
 * "Finalize activity" on the fields screen when nothing was changed: the item's pending values
 * are dropped, nothing is saved, and the activity is finalized.
 */
public class ActionActivityFieldsFinalizeActivityWithoutSave extends LinkedAction {

	private Item item;

	public ActionActivityFieldsFinalizeActivityWithoutSave(Activity activity, Item item) {
		super(activity, true);
		this.item = item;
	}

	@Override
	public void doAction() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		if (item != null) {
			taskExecutionManager.removeSectionFieldValuesNotAppliedYetOnItemsList(item.getId());
		}
		taskExecutionManager.setCurrentComponents(null);
		getResult().setNextAction(new ActionFinalizeActivityTask1PrePhotos(getActivity(), true));
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}
}
