package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.PhotoManager;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;

/**
 * "Next capture" on the capture screen: skips the current photo number and moves on to the next
 * number without a photo.
 */
public class ActionNextPhoto extends ActionBehavior {

	private static final long serialVersionUID = 1L;

	public ActionNextPhoto(Activity activity, boolean executeSafely) {
		super(activity, executeSafely);
	}

	@Override
	public void run() {
		PhotoManager photoManager = PhotoManager.getInstance(getActivity());
		int max = TaskExecutionManager.getInstance().getCurrentActivityTask().getPhotosMaxCount();

		photoManager.incrementPhotoNumber();
		while (photoManager.getPhotosNumbers().containsKey(photoManager.getPhotoNumber()) && photoManager.getPhotoNumber() < max) {
			photoManager.incrementPhotoNumber();
		}

		executeProxyAction(new ActionManagePhotoTips(getActivity(), false, true));
	}
}
