/*
 * Refreshes the material design items screen after a section change. Mode 2 hands off to
 * ActionManageCollectedItemsViewMode in collected-items view. Any other mode updates the activity
 * on the UI thread: it sets the historicals flag, updates master group and item group status only
 * in mode 0, then reloads the items of the selected section. Undo and state saving are empty.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.view.materialdesign.ActivityItemsMD;

public class ActionExecuteMaterialDesignInterfaceFlowFromActivityItemsMD extends LinkedAction {

	private ItemsFragmentMD sectionFragment;
	
	public ActionExecuteMaterialDesignInterfaceFlowFromActivityItemsMD(Activity activity, ItemsFragmentMD sectionFragment) {
		super(activity, true);
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
		this.sectionFragment = sectionFragment;
	}
	
	
	@Override
	public void doAction() {
		
		// The cast requires the host to be an ActivityItemsMD; any other activity makes doAction
		// throw ClassCastException.
		final ActivityItemsMD activityItems = (ActivityItemsMD) getActivity();
		
		if (TaskExecutionManager.getInstance().getModeShowItems() == 2) {
			
			this.getResult().setNextAction(new ActionManageCollectedItemsViewMode(getActivity(), sectionFragment, ActionManageCollectedItemsViewMode.VIEW_MODE_COLLECTED_ITEMS));
			
		}else {
			
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					// The flag is written on every run, so a section without historicals clears a
					// value left by an earlier section.
					if(FieldHistoricalService.thereAreHistoricalsFromSection(TaskExecutionManager.getInstance().getCurrentSection(), TaskExecutionManager.getInstance()))
						activityItems.setThereAreHistoricals(true);
					else
						activityItems.setThereAreHistoricals(false);
					
					
					// The mode is read again when the runnable executes, not when it was posted.
					if(TaskExecutionManager.getInstance().getModeShowItems() == 0) {
						
						activityItems.updateStatusMasterGroup();
						
						activityItems.updateStatusItemsGroups();
					}
					
					activityItems.refreshItemsListFromSelectedSection();
				}
			});
		}

	}
	
	
	////////////////////////////////////////////////////////////////////////////////////	
	//	CANCEL RESTORE
	////////////////////////////////////////////////////////////////////////////////////	
	@Override
	public void undoAction() {}

	@Override
	public void saveStateForRestore() {}

}
