package com.cyvavik.umovandroid.eca.event;

import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;

/**
 * Raised after an activity of the task is finalized; the historicals sent are the ones moved to
 * ready-to-be-sent by the finalization.
 */
public class EcaPlatformEventAfterFinalizeTask extends EcaPlatformEvent {

	public static final int ID = 100;

	public EcaPlatformEventAfterFinalizeTask(EcaFlowBehavior ecaFlowBehavior) {
		super(ID, ecaFlowBehavior);
	}
}
