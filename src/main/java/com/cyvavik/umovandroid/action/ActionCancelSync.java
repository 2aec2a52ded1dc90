/*
 * Lets the user abort a running sync after confirming. The prompt appears only while
 * SyncController has a current controller with a current connector; confirming cancels that
 * connector and, when the login screen is disabled in settings, exits the app.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.sync.CancelableHttpConnector;
import com.cyvavik.umovandroid.sync.SyncController;

public class ActionCancelSync extends ActionBehavior {

	private SettingsPropertiesService settingsPropertiesService;

	public ActionCancelSync(Activity activity) {
		super(activity, false);
		this.settingsPropertiesService = new SettingsPropertiesService(activity);
	}

	@Override
	public void run() {
		// With no sync controller or connector, run does nothing and shows no prompt.
		if (this.canShowCancelationMessageNow())
			this.showConfirmMessage(LanguageService.getValue(this.getActivity(), "message.confirmCancelSync"), false, true);
	}
	
	private boolean canShowCancelationMessageNow() {
		SyncController currentSyncController = SyncController.getCurrentSyncController();
		return ((currentSyncController != null) && (currentSyncController.getCurrentConnector() != null));
	}

	@Override
	public void onConfirmMessageYes() {
		// Controller and connector are read again, so a sync that ended while the prompt was open
		// leads to no cancel call.
		SyncController currentSyncController = SyncController.getCurrentSyncController();
		if (currentSyncController != null) {
			CancelableHttpConnector currentConnector = currentSyncController.getCurrentConnector();
			if (currentConnector != null) {
				currentConnector.cancel();
			}
		}
		
		// With the login screen turned off the app exits after the cancel; otherwise no next
		// action is set.
		if (this.settingsPropertiesService.isNotShowLoginScreen()) {
			this.getResult().setNextAction(new ActionExit(getActivity()));
		}
	}

}
