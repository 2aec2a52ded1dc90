/*
 * Decides what happens when the user moves from the current item to the next or previous one on
 * the fields screen. doAction reads the back behaviour from the fields pages manager, then chooses
 * one of four outcomes in a fixed priority: consultation section, last page, confirmation
 * required, or plain change. The target item and its index are both derived from the current item
 * index kept by the task execution manager, shifted by one in the direction given by mode.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.view.lib.BackFromFieldsScreenBehavior;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;

public class ActionActivityFieldsChangeItem extends LinkedAction {

	/**
	 * Any mode value other than MODE_NEXT_ITEM is treated as moving to the previous item.
	 */
	public static final int MODE_NEXT_ITEM = 1;
	public static final int MODE_PREVIOUS_ITEM = -1;
	private int currentPage;
	private int mode;
	private boolean isConsultationSection;
	private ItemService itemService;
	private boolean isLastPage;

	/**
	 * currentPage is later passed as the validation mode of the save-and-change action.
	 */
	public ActionActivityFieldsChangeItem(Activity activity, int currentPage, int mode, boolean isConsultationSection, boolean isLastPage) {
		super(activity, true);
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
		this.currentPage = currentPage;
		this.mode = mode;
		this.isConsultationSection = isConsultationSection;
		itemService = new ItemService(activity);
		this.isLastPage = isLastPage;
	}

	@Override
	public void saveStateForRestore() {}

	@Override
	public void undoAction() {}

	public ItemService getItemService() {
		return itemService;
	}

	public void setItemService(ItemService itemService) {
		this.itemService = itemService;
	}

	@Override
	public void doAction() {
		// The behaviour is fetched up front but only consulted when the section is not
		// consultation and the page is not the last.
		BackFromFieldsScreenBehavior backBehavior = FieldsPagesManager.getInstance().checkBehaviorOnBackFromFieldsScreen(TaskExecutionManager.getInstance());
		
		// The order matters: a consultation section discards data even on the last page, and the
		// last page saves even if confirmation would otherwise be required.
		if (isConsultationSection)
			deleteDataAndChangeItem();
		else if (isLastPage)
			saveAndChangeItem();
		else if (backBehavior.isMustAskConfirmation())
			showDennyMessage();
		else
			changeItemWithoutSave();
	}

	/**
	 * Marks the result for undo so the change is rolled back and the user stays on the current
	 * item with the message.
	 */
	private void showDennyMessage() {
		getResult().setMessage(getActivity().getString(R.string.fields_cant_quit));
		getResult().setUndo(true);
	}

	private void saveAndChangeItem() {
		ActionActivityFieldsSaveAndChangeItem action = new ActionActivityFieldsSaveAndChangeItem(getActivity(), currentPage, getItemToExecute(), getItemIndexToExecute());
		getResult().setNextAction(action);
	}

	/**
	 * Consultation sections cancel the current item with argument 0 before moving on, while
	 * changeItemWithoutSave passes 1.
	 */
	private void deleteDataAndChangeItem() {
		ActionActivityFieldsChangeItemWithoutSave action = new ActionActivityFieldsChangeItemWithoutSave(getActivity(), TaskExecutionManager.getInstance().getCurrentItem(), getItemToExecute(), getItemIndexToExecute(), 0);
		getResult().setNextAction(action);
	}

	private void changeItemWithoutSave() {
		ActionActivityFieldsChangeItemWithoutSave action = new ActionActivityFieldsChangeItemWithoutSave(getActivity(), TaskExecutionManager.getInstance().getCurrentItem(), getItemToExecute(), getItemIndexToExecute(), 1);
		getResult().setNextAction(action);
	}

	/**
	 * Expects a neighbouring item to exist in that direction; for example with current index 3,
	 * next gives index 4 and previous gives index 2.
	 */
	private Item getItemToExecute() {
		int currentItemIndex = TaskExecutionManager.getInstance().getCurrentItemIndex();
		if (mode == MODE_NEXT_ITEM)
			return TaskExecutionManager.getInstance().getItems().get(currentItemIndex + 1);
		else
			return TaskExecutionManager.getInstance().getItems().get(currentItemIndex - 1);
	}

	/**
	 * Must stay in step with getItemToExecute so the item and its index refer to the same
	 * position.
	 */
	private int getItemIndexToExecute() {
		int currentItemIndex = TaskExecutionManager.getInstance().getCurrentItemIndex();
		if (mode == MODE_NEXT_ITEM)
			return currentItemIndex + 1;
		else
			return currentItemIndex - 1;
	}

}
