/*
 * Warns the user when the working-journey feature is on and ActivityTaskService reports activity
 * tasks inconsistent with it. doAction only sets a message and changes no data, so there is
 * nothing to save or undo.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.FeatureToggleService;

public class ActionCheckActivityTaskWorkingJourneyInconsistency extends LinkedAction {

	public ActionCheckActivityTaskWorkingJourneyInconsistency(Activity activity) {
		super(activity, false);
	}

	@Override
	public void doAction() {
		// The && short-circuits, so the inconsistency query runs only when the feature toggle is
		// enabled.
		if ( 
			(new FeatureToggleService(this.getActivity()).getFeatureToggle().isEnableWorkingJourney())
			&&
			(new ActivityTaskService(this.getActivity()).thereIsInconsistencyOnActivityTasksWithWorkingJourney())
		) {
			this.getResult().setMessage(this.getActivity().getString(R.string.activityTaskWorkingJourneyInconsistency));
		}
	}

	/**
	 * No state to save: doAction only sets a message on the result.
	 */
	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}

}
