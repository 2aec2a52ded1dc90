/*
 * Runs a foreground sync using a status code chosen by the caller, and when the sync ends it
 * queues a move to the task list. run builds a ForegroundSyncController from the activity, the
 * processing dialog, the stored code, the listener from getSyncListener and the progress flag,
 * then calls sync. The default listener wraps its end handling in runAndCheckResult and sets a
 * next action only when the action was built for the foreground.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.sync.ForegroundSyncController;
import com.cyvavik.umovandroid.sync.SyncListener;

public abstract class ActionSync extends ActionBehavior {

	private boolean backToTasksList;
	private int stat;
	protected boolean showProgress;
	private boolean appInForeground;

	/**
	 * Defaults appInForeground to true, so an action built this way always routes to the task list
	 * after the sync.
	 */
	public ActionSync(Activity activity, boolean backToTasks, int stat,
			boolean forceFeedback) {
		this(activity, backToTasks, stat, forceFeedback, true);
	}

	public ActionSync(Activity activity, boolean backToTasks, int stat,
			boolean forceFeedback, boolean appInForeground) {
		super(activity, appInForeground);

		this.appInForeground = appInForeground;
		this.backToTasksList = backToTasks;
		this.stat = stat;
		this.showProgress = forceFeedback;
	}

	@Override
	public void run() {
		ForegroundSyncController controller = new ForegroundSyncController(
				getActivity(), getProcessingDialog(), stat,
				getSyncListener(), showProgress);

		controller.sync();
	}

	/**
	 * Subclasses can override this to supply their own listener; the default ignores dataExtracted
	 * and the sync result.
	 */
	protected SyncListener getSyncListener() {
		return new SyncListener() {

			@Override
			public String getDataOnlineQuery() {
				return null;
			}

			@Override
			public void onSyncEnd(boolean dataExtracted,
					SyncResult syncResult, boolean lastSyncWithDowntime) {

				runAndCheckResult(new Runnable() {

					@Override
					public void run() {

						// In background use no next action is set; backToTasksList only picks
						// which ActionShowTasks constructor is used.
						if (appInForeground)
							if (backToTasksList)
								getResult().setNextAction(
										new ActionShowTasks(getActivity(), true));
							else
								getResult().setNextAction(
										new ActionShowTasks(getActivity()));
					}

				});
			}

			@Override
			public void onSyncBegin() {
			}

			@Override
			public ActionBehavior getActionBehavior() {
				return null;
			}

		};
	}

}
