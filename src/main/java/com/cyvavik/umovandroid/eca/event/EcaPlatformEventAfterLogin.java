package com.cyvavik.umovandroid.eca.event;

import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;

/**
 * Raised after a successful login, before the app goes on to the tasks.
 */
public class EcaPlatformEventAfterLogin extends EcaPlatformEvent {

	public static final int ID = 1;

	public EcaPlatformEventAfterLogin(EcaFlowBehavior ecaFlowBehavior) {
		super(ID, ecaFlowBehavior);
	}
}
