package com.cyvavik.umovandroid.action;

import android.app.Activity;

/**
 * "Finalize activity" on the fields screen with changed values: validates and saves the fields
 * like a save, then finalizes the activity instead of leaving the fields screen.
 */
public class ActionActivityFieldsSaveAndFinalizeActivity extends ActionActivityFieldsSave {

	public ActionActivityFieldsSaveAndFinalizeActivity(Activity activity, int currentFieldsPage) {
		super(activity, currentFieldsPage);
	}

	@Override
	protected void executeSuccessfulFlowAfterSave() {
		getResult().setNextAction(new ActionFinalizeActivityTask1PrePhotos(getActivity(), true));
	}
}
