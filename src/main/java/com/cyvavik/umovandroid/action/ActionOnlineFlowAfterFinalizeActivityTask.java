package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.sync.SyncListener;

/**
 * After finalizing an activity that sends its data at once: a foreground sync of the manual kind
 * (stat 2) runs, and when it ends the flow goes on as after an offline finalization.
 */
public class ActionOnlineFlowAfterFinalizeActivityTask extends ActionSync {

	private static final long serialVersionUID = 1L;

	/** Built before the sync, so it keeps the task and activity that were finalized. */
	private ActionOfflineFlowAfterFinalizeActivityTask flowAfterSync;

	public ActionOnlineFlowAfterFinalizeActivityTask(Activity activity) {
		super(activity, false, 2, true);
		this.flowAfterSync = new ActionOfflineFlowAfterFinalizeActivityTask(activity);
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
				runAndCheckResult(new Runnable() {
					@Override
					public void run() {
						getResult().setNextAction(flowAfterSync);
					}
				});
			}
		};
	}
}
