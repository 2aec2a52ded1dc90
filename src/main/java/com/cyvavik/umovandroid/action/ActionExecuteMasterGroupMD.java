/*
 * Material design variant that keeps the user on the items fragment. Both outcomes, one group or
 * many, end by reloading the fragment's subgroups on the UI thread, instead of chaining
 * ActionExecuteItemsGroup or opening the group list activity.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ItemGroup;

import java.util.List;

public class ActionExecuteMasterGroupMD extends ActionExecuteMasterGroup{
	
	private ItemsFragmentMD sectionFragment;

	public ActionExecuteMasterGroupMD(Activity activity, ItemsFragmentMD sectionFragment) {
		super(activity);
		this.sectionFragment = sectionFragment;
	}

	@Override
	protected void flowWithManyItemGroups(List<ItemGroup> itemGroupList) {
		
		// The filtered groups are stored in the manager, since the fragment, not an intent, shows
		// them here.
		TaskExecutionManager.getInstance().setCurrentItemGroupsByCurrentMasterGroup(itemGroupList);
		// An existing current group is kept; only when none is set does the first filtered group
		// become current.
		if(TaskExecutionManager.getInstance().getCurrentItemGroup() == null){
			TaskExecutionManager.getInstance().setCurrentItemGroup(itemGroupList.get(0));	
		}
		
		this.loadItemGroupsOnFragment();
	}

	@Override
	protected void flowExecuteItemGroup() {
		this.loadItemGroupsOnFragment();
	}

	private void loadItemGroupsOnFragment(){
		getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				sectionFragment.loadSubgroups(true);
			}
		});
	}

}
