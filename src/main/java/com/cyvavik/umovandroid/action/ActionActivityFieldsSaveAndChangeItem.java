/*
 * Runs the full validate-and-save flow inherited from the fields save action, then opens another
 * item instead of leaving the fields screen. The target item and its index are fixed at
 * construction and given to the execute-item action together with the current section, so the
 * time-settings check, history check and no-fields messages still apply before the switch.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Item;

public class ActionActivityFieldsSaveAndChangeItem extends ActionActivityFieldsSave {

	private Item itemToExecute;
	private int itemIndexToExecute;

	public ActionActivityFieldsSaveAndChangeItem(Activity activity, int validationMode, Item itemToExecute, int itemIndexToExecute) {
		super(activity, validationMode);
		this.itemToExecute = itemToExecute;
		this.itemIndexToExecute = itemIndexToExecute;
	}

	@Override
	protected void executeSuccessfulFlowAfterSave() {
		getResult().setNextAction(new ActionExecuteItem(getActivity(), itemToExecute, itemIndexToExecute, TaskExecutionManager.getInstance().getCurrentSection()));
	}

	public Item getItemToExecute() {
		return itemToExecute;
	}

	public int getItemIndexToExecute() {
		return itemIndexToExecute;
	}

}
