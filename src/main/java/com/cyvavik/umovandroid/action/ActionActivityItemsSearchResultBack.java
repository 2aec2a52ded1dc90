package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;

/**
 * Back from the items search result: clears the search text and closes the result, returning to
 * the screen the search was made on.
 */
public class ActionActivityItemsSearchResultBack extends LinkedAction {

	public ActionActivityItemsSearchResultBack(Activity activity) {
		super(activity, false);
	}

	@Override
	public void doAction() {
		TaskExecutionManager.getInstance().setValueToFindOnItemsSearch("");
		getResult().setFinishActivity(true);
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}
}
