package com.cyvavik.umovandroid.action;

import android.app.Activity;

/**
 * Sync started by the user (menu, drawer, pull to refresh, sync request): a foreground sync of
 * the manual kind (stat 2) with progress, followed by the task list.
 */
public class ActionManualSync extends ActionSync {

	private static final long serialVersionUID = 1L;

	public ActionManualSync(Activity activity, boolean backToTasks) {
		super(activity, backToTasks, 2, true);
	}

}
