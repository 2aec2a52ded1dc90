package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.view.materialdesign.ActivityItemsMD;

/**
 * Makes a master group the current one. From the prior/next buttons of the material design items
 * screen the screen reloads in place; from the master groups list the material design items
 * screen opens, or, in the classic interface, the master group is executed (item groups or items).
 */
public class ActionSelectMasterGroup extends LinkedAction {

	private int index;
	private MasterGroup masterGroup;
	private boolean fromItemsScreen;

	public ActionSelectMasterGroup(Activity activity, int index, MasterGroup masterGroup, boolean fromItemsScreen) {
		super(activity, false);
		this.index = index;
		this.masterGroup = masterGroup;
		this.fromItemsScreen = fromItemsScreen;
	}

	@Override
	public void doAction() {
		TaskExecutionManager manager = TaskExecutionManager.getInstance();
		manager.setCurrentMasterGroup(masterGroup);
		manager.setIndexOfLastSelectedMasterGroup(index);
		manager.setCurrentItemGroup(null);
		manager.clearLastItemIndexAndSearch();

		if (fromItemsScreen && getActivity() instanceof ActivityItemsMD) {
			final ActivityItemsMD activityItems = (ActivityItemsMD) getActivity();
			activityItems.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activityItems.getItemsFragment().loadMasterGroups(true);
				}
			});
		} else if (new FeatureToggleService(getActivity()).getFeatureToggle().isEnableMaterialDesignInterface()) {
			ActionShowItemsMD actionShowItemsMD = new ActionShowItemsMD(getActivity());
			actionShowItemsMD.setActionFromMasterGroupNavigation(true);
			getResult().setFinishActivity(true);
			getResult().setNextAction(actionShowItemsMD);
		} else {
			getResult().setNextAction(new ActionExecuteMasterGroup(getActivity()));
		}
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}
}
