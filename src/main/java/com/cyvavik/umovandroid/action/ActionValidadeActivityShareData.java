/*
 * Reuses the parent's activity-finalize validation but, once it passes, moves on to sharing the
 * data as a print. It also swaps in share-specific wording for the mandatory-section messages.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.twi.R;

public class ActionValidadeActivityShareData extends ActionFinalizeActivityTask1PrePhotos {
	public ActionValidadeActivityShareData(Activity activity) {
		super(activity);
	}
	
	@Override
	protected void goAhead() {
		getResult().setNextAction(new ActionShareDataAsPrint(getActivity()));
	}
	
	/**
	 * The plural and singular forms of that wording come from separate string resources.
	 */
	@Override
	protected String getMandatorySectionsPart2() {
		return getActivity().getResources().getString(R.string.mandatorySectionsPart2Share);	
	}	
	
	@Override
	protected String getMandatorySectionPart2() {						
		return getActivity().getResources().getString(R.string.mandatorySectionPart2Share);	
	}	
}
