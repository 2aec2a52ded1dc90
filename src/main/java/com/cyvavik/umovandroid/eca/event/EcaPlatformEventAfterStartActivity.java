package com.cyvavik.umovandroid.eca.event;

import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;

/**
 * Raised when an activity of the current task is started; only events whose complement is that
 * activity task run.
 */
public class EcaPlatformEventAfterStartActivity extends EcaPlatformEvent {

	public static final int ID = 102;

	public EcaPlatformEventAfterStartActivity(EcaFlowBehavior ecaFlowBehavior) {
		super(ID, ecaFlowBehavior);
		setUseActivityTaskToExecute(true);
	}
}
