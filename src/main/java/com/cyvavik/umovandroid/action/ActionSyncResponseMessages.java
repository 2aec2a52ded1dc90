package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.sync.SyncListener;

/**
 * Sends the reply written on the messages screen right away: a manual sync (stat 2) that keeps the
 * user on the conversation instead of going back to the task list.
 */
public class ActionSyncResponseMessages extends ActionSync {

	private static final long serialVersionUID = 1L;

	public ActionSyncResponseMessages(Activity activity, boolean showProgress) {
		super(activity, false, 2, showProgress);
	}

	@Override
	protected SyncListener getSyncListener() {
		return new SyncListener() {
			@Override
			public void onSyncBegin() {
			}

			@Override
			public String getDataOnlineQuery() {
				return null;
			}

			@Override
			public ActionBehavior getActionBehavior() {
				return null;
			}

			@Override
			public void onSyncEnd(boolean dataExtracted, SyncResult syncResult, boolean lastSyncWithDowntime) {
			}
		};
	}
}
