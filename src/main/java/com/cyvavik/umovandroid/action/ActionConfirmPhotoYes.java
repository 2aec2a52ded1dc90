package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.PhotoManager;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.WriteFileResult;
import com.cyvavik.umovandroid.service.ImageService;
import com.cyvavik.umovandroid.service.MediaHistoricalService;

/**
 * Keeps a photo (camera) or drawing of the activity's photo step: the image is saved under the
 * current photo number and the flow goes to the next free number, or to the photos list once the
 * maximum is reached.
 */
public class ActionConfirmPhotoYes extends ActionBehavior {

	private static final long serialVersionUID = 1L;

	private boolean takenWithCamera;
	private byte[] imageBytes;

	public ActionConfirmPhotoYes(Activity activity, boolean takenWithCamera, byte[] imageBytes) {
		super(activity, true);
		this.takenWithCamera = takenWithCamera;
		this.imageBytes = imageBytes;
	}

	@Override
	public void run() {
		Task task = TaskExecutionManager.getInstance().getCurrentTask();
		ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();

		// way 1 is a camera photo and 2 a drawing
		WriteFileResult writeFileResult = new ImageService(getActivity()).saveActivityTaskImage(imageBytes, activityTask.getId(), takenWithCamera ? 1 : 2);
		if (!writeFileResult.isSuccess()) {
			showMessage(writeFileResult.getMessage());
			return;
		}

		PhotoManager photoManager = PhotoManager.getInstance(getActivity());
		new MediaHistoricalService(getActivity()).createMediaImageHistoricalForActivityTask(task.getId(), activityTask.getId(),
				TaskExecutionManager.getInstance().getCurrentActivityHistorical(), writeFileResult.getFileNameWithPath(), photoManager.getPhotoNumber());

		setActivityMustBeFinishedAfterAction(true);
		if (photoManager.getPhotoCounter() >= activityTask.getPhotosMaxCount()) {
			executeProxyAction(new ActionLoadPhotoHistorical(getActivity(), true, false));
		} else {
			executeProxyAction(new ActionManagePhotoTips(getActivity(), true, false));
		}
	}
}
