/*
 * Shows a password dialog that toggles the app's BlueGreen mode, then mirrors the new state on the
 * login screen when that is the host activity. The current mode is read once when doAction runs,
 * and the callback sets the opposite value.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.view.ActivityLogin;

public class ActionConfirmPasswordToTurnOnBlueGreenMode extends LinkedAction {

	/**
	 * Field initializers run after the parent constructor returns, so getActivity() here sees
	 * whatever the parent has already set up.
	 */
	private AppRuntime appRuntime = new AppRuntime(getActivity());

	public ActionConfirmPasswordToTurnOnBlueGreenMode(Activity activity) {
		super(activity);
	}

	@Override
	public void doAction() {
		final boolean blueGreenModeOn = appRuntime.isBlueGreenModeOn();

		// The wording depends on whether the mode is currently on.
		String message = blueGreenModeOn ? "Digite a senha para desativar o modo BlueGreen" : "Digite a senha para ativar o modo BlueGreen";

		ActionMessage actionMessage = new ActionMessage(null, message,
				ActionMessageType.SIMPLE, new ActionMessage.ActionMessageCallback() {
					@Override
					public void onMessageDismissed(boolean confirm) {
						if (blueGreenModeOn) {
							setBlueGreenModeStatus(false);
						} else {
							setBlueGreenModeStatus(true);
						}
					}
				}, false, false);

		actionMessage.setCancelable(true);
		actionMessage.setShowBlueGreenModeDialog(true);
		getResult().setMessage(actionMessage);
	}

	/**
	 * Persists the new status first. The login screen's indicator is then changed through
	 * runOnUiThread, because Android requires view updates to happen on the UI thread.
	 */
	private void setBlueGreenModeStatus(final boolean status) {
		appRuntime.setBlueGreenMode(status);
		
		if (getActivity() instanceof ActivityLogin) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (status) {
						((ActivityLogin) getActivity()).showBlueGreenModeOn();
					} else {
						((ActivityLogin) getActivity()).hideBlueGreenModeOn();
					}
                }
			});
		}
	}

	@Override
	public void undoAction() {

	}

	@Override
	public void saveStateForRestore() {

	}

}
