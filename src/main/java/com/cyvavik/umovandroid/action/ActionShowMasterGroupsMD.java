package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.view.ActivityMasterGroupsNew;

/**
 * Tap on the master group header of the material design items screen: opens the list of the
 * section's master groups to pick another one.
 */
public class ActionShowMasterGroupsMD extends LinkedAction {

	public ActionShowMasterGroupsMD(Activity activity) {
		super(activity, false);
	}

	@Override
	public void doAction() {
		DataResult<MasterGroup> masterGroups = new DataResult<MasterGroup>(TaskExecutionManager.getInstance().getAllGroups());
		Intent intent = new Intent(getActivity(), ActivityMasterGroupsNew.class);
		intent.putExtra(ActivityMasterGroupsNew.ID_EXTRA_MASTER_GROUPS_LIST, masterGroups);
		getResult().setIntent(intent);
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}
}
