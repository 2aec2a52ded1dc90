/*
 * Cancels the current item through the inherited cancel flow and, only once that succeeds, chains
 * to executing another item. The target item and index are fixed at construction, while the
 * section is read from the task execution manager at construction for the cancel and again when
 * the follow-up action is built.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Item;

public class ActionActivityFieldsChangeItemWithoutSave extends ActionCancelItem {
	
	private Item itemToExecute;
	private int itemIndexToExecute;
	
	public ActionActivityFieldsChangeItemWithoutSave(Activity activity, Item item, Item itemToExecute, int itemIndexToExecute, int featureToggle) {
		super(activity, item, featureToggle, TaskExecutionManager.getInstance().getCurrentSection());
		this.itemToExecute = itemToExecute;
		this.itemIndexToExecute = itemIndexToExecute;
	}
	
	/**
	 * Replaces the inherited post-cancel step so control moves to the chosen item instead of
	 * wherever a plain cancel would lead.
	 */
	@Override
	protected void executeSuccessfulFlowAfterCancel() {
		getResult().setNextAction(new ActionExecuteItem(getActivity(), itemToExecute, itemIndexToExecute, TaskExecutionManager.getInstance().getCurrentSection()));
	}
	
	public Item getItemToExecute() {
		return itemToExecute;
	}
	
	public int getItemIndexToExecute() {
		return itemIndexToExecute;
	}
}
