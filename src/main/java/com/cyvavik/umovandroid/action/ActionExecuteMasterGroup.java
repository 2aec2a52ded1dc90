/*
 * Runs after a master group is chosen and decides which item group, if any, the items step works
 * with. Default-item sections, and sections whose item grouping is neither 1 nor 2, continue with
 * a null group. A filter result of exactly one group continues with that group, and any other size
 * takes the many-groups path with the using-group-list flag set. doBackupOfPreviousState and
 * doRollback save and restore the flag, the current group and the search text around that choice.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.service.ItemGroupService;
import com.cyvavik.umovandroid.view.ActivityItemGroupsNew;

import java.util.List;

public class ActionExecuteMasterGroup extends ActionBehavior{

	private ItemGroupService itemGroupService;
	private ItemGroup backupOfPreviousItemGroup;
	private String backupOfPreviousValueToFindOnItemsSearch;	
	private boolean backupOfUsingGroupListFlag;
	
	public ActionExecuteMasterGroup(Activity activity) {
		super(activity, true);
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
		itemGroupService = new ItemGroupService(activity);
	}
		
	@Override
	public void run(){
		
		// The default-item path skips the search and index resets below.
		if(TaskExecutionManager.getInstance().getCurrentSection().isUsesDefaultItem()){
			this.setAndExecuteItemGroup(null);
			return;
		}
		
		// Search text and group index are reset before filtering, so the next list starts from the
		// top with no filter.
		TaskExecutionManager.getInstance().setValueToFindOnItemsSearch("");
		TaskExecutionManager.getInstance().setIndexOfLastSelectedItemGroup(0);
		
		List<ItemGroup> allItemGroups = TaskExecutionManager.getInstance().getCurrentItemGroups();
		
		List<ItemGroup> filteredItemGroups = itemGroupService.getItemGroupsByMasterGroup(allItemGroups, TaskExecutionManager.getInstance().getCurrentMasterGroup());
		
		// Only grouping values 1 and 2 lead to a group choice; any other value proceeds with a
		// null group.
		if(TaskExecutionManager.getInstance().getCurrentSection().getItemGrouping() == 2 ||
			TaskExecutionManager.getInstance().getCurrentSection().getItemGrouping() == 1){
			
			// Exactly one group is run directly. Zero or several groups both go to the list path;
			// with zero, the list is empty.
			if(filteredItemGroups.size() == 1){
				this.setAndExecuteItemGroup(filteredItemGroups.get(0));
			}
			else{
				TaskExecutionManager.getInstance().setUsingGroupList(true);
				this.flowWithManyItemGroups(filteredItemGroups);
			}
			
		}
		else{
			this.setAndExecuteItemGroup(null);
		}
	}
	
	private void setAndExecuteItemGroup(ItemGroup group){
		// Clears the group-list flag so the items step knows the group was picked automatically,
		// not from a list.
		TaskExecutionManager.getInstance().setUsingGroupList(false);
		TaskExecutionManager.getInstance().setCurrentItemGroup(group);
		
		this.flowExecuteItemGroup();
	}

	protected void flowExecuteItemGroup() {
		// Hands control to ActionExecuteItemsGroup through executeProxyAction; that action reads
		// the group just stored in the manager.
		this.executeProxyAction(new ActionExecuteItemsGroup(this.getActivity()));
		
	}
	
	protected void flowWithManyItemGroups(List<ItemGroup> itemGroupList) {
		DataResult<ItemGroup> filteredItemGroupsResult = new DataResult<ItemGroup>(itemGroupList); 
		
		Intent itemGroupListIntent = new Intent(getActivity(), ActivityItemGroupsNew.class);
		itemGroupListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The filtered groups travel to ActivityItemGroupsNew wrapped in a DataResult under this
		// extra key, which the receiving activity must read with the same string.
		itemGroupListIntent.putExtra("com.cyvavik.umovandroid.view.ActivityItemGroupsNew.ITEM_GROUPS_LIST", filteredItemGroupsResult);
		
		this.getResult().setIntent(itemGroupListIntent);
	}


	@Override
	public void doBackupOfPreviousState() {
		// Captures the three values that run may change, so doRollback can put each one back.
		backupOfUsingGroupListFlag = TaskExecutionManager.getInstance().isUsingGroupList();
		backupOfPreviousItemGroup = TaskExecutionManager.getInstance().getCurrentItemGroup();
		backupOfPreviousValueToFindOnItemsSearch = TaskExecutionManager.getInstance().getValueToFindOnItemsSearch();
	}

	@Override
	public void doRollback() {
		TaskExecutionManager.getInstance().setValueToFindOnItemsSearch(backupOfPreviousValueToFindOnItemsSearch);
		TaskExecutionManager.getInstance().setUsingGroupList(backupOfUsingGroupListFlag);
		TaskExecutionManager.getInstance().setCurrentItemGroup(backupOfPreviousItemGroup);
	}
}
