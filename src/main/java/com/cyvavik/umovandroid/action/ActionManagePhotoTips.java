/*
 * Normalizes PhotoManager's current photo number, then looks up the activity task's tip for that
 * number. The tip is stored as the current tip in TaskExecutionManager before the capture screen
 * opens. ActionNextPhoto and ActionPreviousPhoto move the number and then hand off here, and
 * ActionPhotoFlow starts this action when no photo exists.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.PhotoManager;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.PhotoTip;
import com.cyvavik.umovandroid.view.ActivityPrePhotoNew;

import java.util.Hashtable;

/**
 * Opens the capture screen of the current photo number (the first free one from it), with the
 * activity's tip for that number.
 */
public class ActionManagePhotoTips extends ActionBehavior {

	private static final long serialVersionUID = 1L;

	public ActionManagePhotoTips(Activity activity, boolean executeSafely, boolean activityMustBeFinishedAfterAction) {
		super(activity, executeSafely);
		setActivityMustBeFinishedAfterAction(activityMustBeFinishedAfterAction);
	}

	@Override
	public void run() {
		ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
		PhotoManager photoManager = PhotoManager.getInstance(getActivity());
		Hashtable<Integer, Integer> photosNumbers = photoManager.getPhotosNumbers();

		// Photo numbers start at 1, so a zero or negative number is raised to 1.
		if (photoManager.getPhotoNumber() < 1) {
			photoManager.setPhotoNumber(1);
		}
		// Skips numbers that already have a photo but stops at the maximum. With photos 1 and 2
		// taken and a maximum of 5, a number of 1 becomes 3. With all of 1 to 5 taken, it stops at
		// 5 even though 5 is used.
		while (photosNumbers.containsKey(photoManager.getPhotoNumber()) && photoManager.getPhotoNumber() < activityTask.getPhotosMaxCount()) {
			photoManager.incrementPhotoNumber();
		}

		// The first tip whose number matches is used. An empty tip is stored when none matches.
		String tip = "";
		for (PhotoTip photoTip : activityTask.getPhotoTipsByList()) {
			if (photoTip.getPhotoNumber() == photoManager.getPhotoNumber()) {
				tip = photoTip.getTip();
				break;
			}
		}
		TaskExecutionManager.getInstance().setCurrentPhotoTip(tip);

		Intent intent = new Intent(getActivity(), ActivityPrePhotoNew.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getResult().setIntent(intent);
	}
}
