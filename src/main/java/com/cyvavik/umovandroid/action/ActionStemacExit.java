package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

/**
 * "Exit" button of the login screen in the Stemac environment: goes to the device's home screen
 * and leaves the app.
 */
public class ActionStemacExit extends LinkedAction {

	public ActionStemacExit(Activity activity) {
		super(activity, false);
	}

	@Override
	public void doAction() {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getResult().setIntent(home);
		getResult().setNextAction(new ActionExit(getActivity()));
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}
}
