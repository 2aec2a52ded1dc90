package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.view.ActivityItemGroupsNew;

/**
 * Back from the items screen (and from the item groups screen): goes one level up in the
 * execution structure in use: item groups, master groups, sections, or leaves the activity.
 */
public class ActionActivityItemsBack extends LinkedAction {

	public ActionActivityItemsBack(Activity activity) {
		super(activity, true);
	}

	@Override
	public void doAction() {
		TaskExecutionManager manager = TaskExecutionManager.getInstance();
		manager.setValueToFindOnItemsSearch("");

		if (manager.isUsingGroupList() && !(getActivity() instanceof ActivityItemGroupsNew)) {
			getResult().setFinishActivity(true);
			getResult().setNextAction(new ActionExecuteMasterGroup(getActivity()));
		} else if (manager.isUsingMasterGroupList()) {
			getResult().setFinishActivity(true);
			getResult().setNextAction(new ActionExecuteSection(getActivity(), manager.getCurrentSection()));
		} else if (manager.isUsingSectionList()) {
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
