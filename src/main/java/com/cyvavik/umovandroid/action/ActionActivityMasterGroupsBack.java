package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;

/**
 * Back from the master groups screen: returns to the sections list when one is in use, otherwise
 * leaves the activity (suspend or cancel).
 */
public class ActionActivityMasterGroupsBack extends LinkedAction {

	public ActionActivityMasterGroupsBack(Activity activity) {
		super(activity, true);
	}

	@Override
	public void doAction() {
		TaskExecutionManager manager = TaskExecutionManager.getInstance();
		manager.setValueToFindOnItemsSearch("");

		if (manager.isUsingSectionList()) {
			getResult().setNextAction(new ActionBackToSections(getActivity()));
		} else {
			getResult().setNextAction(new ActionBackToActivities(getActivity()));
		}
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}
}
