/*
 * Deletes one stored photo record after the user confirms, keeping PhotoManager's photo numbering
 * in step. run shows a confirmation prompt that includes the photo number, and onConfirmMessageYes
 * performs the deletion.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.PhotoManager;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MediaHistoricalService;

public class ActionDeletePhotoHistorical extends ActionBehavior {
	
	private MediaHistorical mediaHistorical;

	public ActionDeletePhotoHistorical(Activity activity, boolean activityMustBeFinishedAfterAction, MediaHistorical mediaHistorical) {
		super(activity, activityMustBeFinishedAfterAction);
		this.mediaHistorical = mediaHistorical;
	}

	@Override
	public void run() {
		showConfirmMessage(LanguageService.getValue(getActivity(), "confirmDeletePicture.confirmDeletePicture") + " " + mediaHistorical.getMediaNumber());
	}
	
	@Override
	public void onConfirmMessageYes() {
		deletePhotoHistorical();
	}
	
	public void deletePhotoHistorical() {
		MediaHistoricalService mediaHistoricalService = new MediaHistoricalService(getActivity());
		
		// PhotoManager is updated only after the stored delete succeeds. On failure only an error
		// message is shown.
		if (mediaHistoricalService.delete(mediaHistorical).isOk()) {
			PhotoManager.getInstance(getActivity()).removePhotoNumber(mediaHistorical.getMediaNumber());
			
			// If photos remain, ActionLoadPhotoHistorical runs. If none remain, numbering restarts
			// and ActionManagePhotoTips runs instead.
			if (PhotoManager.getInstance(getActivity()).hasPhotos()) {
				executeProxyAction(new ActionLoadPhotoHistorical(getActivity(), true, true));
			} else {
				PhotoManager.getInstance(getActivity()).startPhotoNumber();
				executeProxyAction(new ActionManagePhotoTips(getActivity(), false, true));
			}
			
			// Set after either proxy action, so the current screen finishes whichever branch ran.
			setActivityMustBeFinishedAfterAction(true);
		} else {
			showMessage(LanguageService.getValue(getActivity(), "message.errorDeletePicture"));	
		}
	}

}
