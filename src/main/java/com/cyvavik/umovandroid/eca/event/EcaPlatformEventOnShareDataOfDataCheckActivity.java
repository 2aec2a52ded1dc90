package com.cyvavik.umovandroid.eca.event;

import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;

/**
 * Raised when the data of the check-data screen is shared (printed).
 */
public class EcaPlatformEventOnShareDataOfDataCheckActivity extends EcaPlatformEvent {

	public static final int ID = 103;

	public EcaPlatformEventOnShareDataOfDataCheckActivity(EcaFlowBehavior ecaFlowBehavior) {
		super(ID, ecaFlowBehavior);
	}
}
