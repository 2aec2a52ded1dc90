/*
 * Shows the sections of an accelerated activity. The full section list appears only when
 * incomplete history exists. Otherwise it goes straight to the first section.
 */
package com.cyvavik.umovandroid.action.acceleratedactivity;

import android.app.Activity;

import com.cyvavik.umovandroid.action.ActionExecuteSection;
import com.cyvavik.umovandroid.action.ActionShowSections;

/**
 * Realiza o flow da atividade acelerada 
 */
public class ActionExecuteAcceleratedActivity5 extends ActionShowSections {

	private boolean hasIncompletedHistorical;
	
	public ActionExecuteAcceleratedActivity5(Activity activity, boolean hasIncompletedHistorical) {
		super(activity);
		
		this.hasIncompletedHistorical = hasIncompletedHistorical;
	}

	@Override
	protected void flow(){
		
		if (hasIncompletedHistorical) {
			
			super.flow();
			
		} else {
		
			// Reads index 0 with no size check, so this branch needs the inherited sectionsResult
			// to hold at least one section.
			getResult().setNextAction( new ActionExecuteSection( getActivity(), sectionsResult.getQueryResult().get(0) ) );
		
		}
	}
}
