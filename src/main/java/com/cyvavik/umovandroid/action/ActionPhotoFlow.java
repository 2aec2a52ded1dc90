package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.PhotoManager;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.service.MediaHistoricalService;

import java.util.List;

/**
 * Start of the photo step of the finalization of an activity that takes photos. The photos
 * already taken for the task and activity are counted; with some, their list opens, otherwise the
 * capture screen of the first photo.
 */
public class ActionPhotoFlow extends LinkedAction {

	public ActionPhotoFlow(Activity activity) {
		super(activity, true);
	}

	@Override
	public void doAction() {
		Task task = TaskExecutionManager.getInstance().getCurrentTask();
		ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();

		PhotoManager.releaseInstance();
		PhotoManager photoManager = PhotoManager.getInstance(getActivity());
		photoManager.updatePhotoCount(task.getId(), activityTask.getId());

		List<MediaHistorical> photos = new MediaHistoricalService(getActivity())
				.retrieveActivityTaskImagesByTaskIdAndActivityTask(task.getId(), activityTask.getId()).getQueryResult();
		int lastPhotoNumber = 0;
		for (MediaHistorical photo : photos) {
			photoManager.putPhotoNumber(photo.getMediaNumber());
			lastPhotoNumber = Math.max(lastPhotoNumber, photo.getMediaNumber());
		}

		if (photoManager.hasPhotos()) {
			photoManager.setPhotoNumber(lastPhotoNumber + 1);
			getResult().setNextAction(new ActionLoadPhotoHistorical(getActivity(), true, true));
		} else {
			photoManager.startPhotoNumber();
			getResult().setNextAction(new ActionManagePhotoTips(getActivity(), true, false));
		}
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}
}
