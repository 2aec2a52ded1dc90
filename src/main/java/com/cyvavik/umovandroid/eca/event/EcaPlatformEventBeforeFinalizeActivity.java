package com.cyvavik.umovandroid.eca.event;

import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;

/**
 * Raised before the current activity is finalized; only events whose complement is that activity
 * task run. Its flow finalizes only on an accepted result, so errors are not shown as dialogs.
 */
public class EcaPlatformEventBeforeFinalizeActivity extends EcaPlatformEvent {

	public static final int ID = 101;

	public EcaPlatformEventBeforeFinalizeActivity(EcaFlowBehavior ecaFlowBehavior) {
		super(ID, ecaFlowBehavior);
		setUseActivityTaskToExecute(true);
	}
}
