/*
 * Clears one earlier answer of a duplicated item. It rebuilds a minimal Item from the
 * FieldHistorical, asks ItemService to remove that entry's answers from the current section and,
 * only if that succeeds, checks the section's completion again and drops the row from the dialog's
 * adapter. Undo and restore do nothing.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.adapter.AlertDialogListAdapter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.SectionService;

/**
 * Clear button of an earlier answer of a duplicated item: removes that collected entry's answers
 * from the current section and drops the row from the list.
 */
public class ActionRemoveFieldHistoricalFromSectionWithDuplicatedItems extends LinkedAction {

	private FieldHistorical fieldHistorical;
	private AlertDialogListAdapter adapter;

	public ActionRemoveFieldHistoricalFromSectionWithDuplicatedItems(Activity activity, FieldHistorical fieldHistorical, AlertDialogListAdapter adapter) {
		super(activity, false);
		this.fieldHistorical = fieldHistorical;
		this.adapter = adapter;
	}

	@Override
	public void doAction() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		Section currentSection = taskExecutionManager.getCurrentSection();

		// Only the id and the duplicate grouping id are set, because together they pick out which
		// duplicated entry's answers are removed.
		Item item = new Item();
		item.setId(fieldHistorical.getItemId());
		item.setGroupingDuplicateItemId(fieldHistorical.getGroupingDuplicateItem());

		// Completion is checked again only after a successful removal, so that it reflects the
		// section's answers as they are after the removal.
		if (new ItemService(getActivity()).removeHistoricalsFromItemAndCurrentSection(item, taskExecutionManager, currentSection).isOk()) {
			new SectionService(getActivity()).verifySectionIsCompleted(taskExecutionManager.getCurrentTask(), currentSection,
					taskExecutionManager.getCurrentActivityHistorical(), taskExecutionManager);
			// The adapter's list is changed and notified inside runOnUiThread, so both happen on
			// the thread that draws the list.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.getItems().remove(fieldHistorical);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}
}
