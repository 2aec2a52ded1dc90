/*
 * Moves the photo number down past numbers that already have a photo. It then hands off to
 * ActionManagePhotoTips, which opens that number's capture screen and closes the current one.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.PhotoManager;

/**
 * Back on the capture screen: moves to the previous photo number without a photo.
 */
public class ActionPreviousPhoto extends ActionBehavior {

	private static final long serialVersionUID = 1L;

	public ActionPreviousPhoto(Activity activity, boolean executeSafely) {
		super(activity, executeSafely);
	}

	@Override
	public void run() {
		PhotoManager photoManager = PhotoManager.getInstance(getActivity());

		photoManager.decrementPhotoNumber();
		// The loop stops at 1 even if 1 has a photo. With photos 2 and 3 taken, moving back from 4
		// lands on 1. From 1, the decrement gives 0, which ActionManagePhotoTips raises back to 1.
		while (photoManager.getPhotosNumbers().containsKey(photoManager.getPhotoNumber()) && photoManager.getPhotoNumber() > 1) {
			photoManager.decrementPhotoNumber();
		}

		executeProxyAction(new ActionManagePhotoTips(getActivity(), false, true));
	}
}
