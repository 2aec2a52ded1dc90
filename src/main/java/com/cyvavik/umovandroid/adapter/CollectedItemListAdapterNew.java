/*
 * Lists the items already collected in the current section. A row tap records the position and
 * reopens that entry through ActionExecuteItem, and the row's action button cancels the entry
 * through ActionCancelItem.
 */
package com.cyvavik.umovandroid.adapter;

import com.cyvavik.umovandroid.action.ActionCancelItem;
import com.cyvavik.umovandroid.action.ActionExecuteItem;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

/**
 * Items already collected in the current section: each row is one collected entry, so selecting
 * it opens that entry again and the row action cancels it.
 */
public class CollectedItemListAdapterNew extends ItemListAdapterNew {

	/**
	 * These copies of the constructor arguments are read by the two overrides below.
	 */
	private boolean selectionEnabled;
	private Section section;

	public CollectedItemListAdapterNew(TTActionBarActivity activity, List<Item> list,
			boolean selectionEnabled, ExecutionState executionState, boolean gridMode, Section section) {
		super(activity, list, selectionEnabled, executionState, gridMode, section);
		this.selectionEnabled = selectionEnabled;
		this.section = section;
	}

	@Override
	protected void onSelectedFlow(Item selected, int position) {
		// When selection is disabled, taps on a row do nothing, but onAction still lets the user
		// cancel the entry.
		if (!selectionEnabled) {
			return;
		}
		// The position and the search origin are stored in TaskExecutionManager before the item
		// runs, so the flow that follows sees them.
		TaskExecutionManager.getInstance().setIndexOfLastSelectedItem(position);
		TaskExecutionManager.getInstance().setWhereTheSearchComes(0);
		new ActionExecuteItem(getActivity(), selected, position, section).execute();
	}

	@Override
	protected void onAction(Item selected, int position) {
		new ActionCancelItem(getActivity(), selected, section).execute();
	}
}
