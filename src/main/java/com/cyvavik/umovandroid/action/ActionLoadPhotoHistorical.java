/*
 * Loads the image records for the current task and activity task and stores them through
 * setPhotosHistoricals. It then opens the photo list screen, so the records are in place when that
 * screen starts.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.MediaHistoricalService;
import com.cyvavik.umovandroid.view.ActivityPhotoHistoricalListNew;

/**
 * Loads the photos taken for the current task and activity and opens their list.
 */
public class ActionLoadPhotoHistorical extends ActionBehavior {

	private static final long serialVersionUID = 1L;

	public ActionLoadPhotoHistorical(Activity activity, boolean executeSafely, boolean activityMustBeFinishedAfterAction) {
		super(activity, executeSafely);
		// The caller decides whether the calling screen closes after the action; ActionPhotoFlow
		// passes true.
		setActivityMustBeFinishedAfterAction(activityMustBeFinishedAfterAction);
	}

	@Override
	public void run() {
		MediaHistoricalService mediaHistoricalService = new MediaHistoricalService(getActivity());
		// Both ids come from TaskExecutionManager, so a current task and a current activity task
		// must be set before this runs.
		long taskId = TaskExecutionManager.getInstance().getCurrentTask().getId();
		long activityTaskId = TaskExecutionManager.getInstance().getCurrentActivityTask().getId();
		mediaHistoricalService.setPhotosHistoricals(
				mediaHistoricalService.retrieveActivityTaskImagesByTaskIdAndActivityTask(taskId, activityTaskId).getQueryResult());

		Intent intent = new Intent(getActivity(), ActivityPhotoHistoricalListNew.class);
		// FLAG_ACTIVITY_CLEAR_TOP reuses an existing list screen in the back stack and closes the
		// screens above it, instead of stacking a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getResult().setIntent(intent);
	}
}
